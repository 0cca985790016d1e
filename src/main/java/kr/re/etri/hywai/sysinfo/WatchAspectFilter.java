/*
 * Describes one aspect watch and delivers each change to a JavaScript function in the attached
 * WebView, so webView and callback must be set first.
 */
package kr.re.etri.hywai.sysinfo;

import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * WatchAspectFilter<br>
 * 
 * aspect filter셋팅을 위한 데이터객체<br>
 *  
 * onPropertyChanged callback method호출
 */
public class WatchAspectFilter {
	public WebView webView = null;
	public String callback;
	
	
	public String watchID;
	public long lastTime;
	public int interval;
	public String aspectName;
	public String componentID;
	public ArrayList<String> propertyNames;

	public void onPropertyChanged(String jSonPropertys) {
        // JSONObject.quote makes the payload a JavaScript string literal, so {"a":1} becomes
        // callback("{\"a\":1}").
        webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(jSonPropertys) + ")");
	}
}
