/*
 * Holds a WebView, watch id and JavaScript function name that receives location JSON.
 */
package kr.re.etri.hywai.sensor;

import android.webkit.WebView;

public class WatchGeoLocation {
	public WebView webView = null;
	public String id;
	public String callback;

	public void onGeoLocationChanged(String jSonPropertys) {
        webView.loadUrl("javascript:" + callback + "('" + jSonPropertys + "')");
	}
}
