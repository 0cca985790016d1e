package kr.re.etri.hywai.messaging;

import android.webkit.WebView;

import org.json.JSONObject;

public class SMSSubscriber {
  public boolean isExclusive;
  public String phoneNumber;
  public String onIncoming;
  public String id;
  public String body;  
  
  public WebView webView = null;
  
  /**
   * Calls the page function named by onIncoming with message. webView starts null, so it must be
   * set before this is called.
   */
  public void onCallback(String message) {
    // pass the text as an escaped JS string literal
    webView.loadUrl("javascript:"+onIncoming+"("+JSONObject.quote(message)+")");
    
  }
}
