package kr.re.etri.hywai.sensor;

import android.webkit.WebView;

/**
 * 
 * WatchAcceleration <br>
 * 
 * acceleromater 데이터 객체<br>
 *  
 * onAccelerationChanged callback method호출
 */
public class WatchAcceleration {

	public WebView webView = null;
	public String id;
	public String callback;

	public void onAccelerationChanged(String jSonPropertys) {
        webView.loadUrl("javascript:" + callback + "('" + jSonPropertys + "')");
	}
}
