package kr.re.etri.hywai.messaging;

import android.webkit.WebView;

import org.json.JSONObject;

public class MMSSubscriber {
  public boolean isExclusive;
  public String phoneNumber;
  public String onIncoming;
  public String id;
  public WebView webView = null;
  public String subject;
  public String body;
  
  /**
   * Calls the page function named by onIncoming with mmsInfo. webView starts null, so it must be
   * set before this is called.
   */
  public void onCallback(String mmsInfo) {
    // pass the text as an escaped JS string literal
    webView.loadUrl("javascript:"+onIncoming+"("+JSONObject.quote(mmsInfo)+")");
  }
}
