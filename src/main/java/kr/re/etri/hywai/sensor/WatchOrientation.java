package kr.re.etri.hywai.sensor;

import android.webkit.WebView;

/**
 * 
 * WatchOrientation <br>
 * 
 * orientation 데이터 객체<br>
 *  
 * onOrientationChanged callback method호출
 */
public class WatchOrientation {

	public WebView webView = null;
	public String id;
	public String callback;

	public void onOrientationChanged(String jSonPropertys) {
        webView.loadUrl("javascript:" + callback + "('" + jSonPropertys + "')");
	}
}
