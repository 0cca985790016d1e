/*
 * Supplies a callback taking a WebView and folder path whose body is empty.
 */
package kr.re.etri.hywai.messaging;

import android.webkit.WebView;

public class SMSCallBack {
  
  public void callback(WebView webview, String folderPath) {
  };
}
