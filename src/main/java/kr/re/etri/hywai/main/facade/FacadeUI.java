/*
 * Maps UI method names, compared without regard to case, onto beep, vibration and light calls of a
 * UI manager created once per instance, and turns each outcome into a JSON object with "success"
 * and "result". The beep and light start calls parse the parameter as a decimal int, while
 * vibration passes the raw string through. The stop and off calls take no parameter and ignore it.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import kr.re.etri.hywai.main.impl.ui.UIManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class FacadeUI {

	private Context context;
	private UIManagerImpl uiManagerImpl;
	
	public FacadeUI(Context context) {
		this.context = context;
		this.uiManagerImpl = new UIManagerImpl(this.context);
	}
	
	public JSONObject request(WebView webView, String methodName, String methodParam) throws Exception {
		JSONObject jResponse = null;
		
		if(methodName.equalsIgnoreCase("startBeep")) {
			jResponse = this.startBeep(webView, methodParam);
		}
		else if(methodName.equalsIgnoreCase("stopBeep")) {
			jResponse = this.stopBeep(webView);
		}
		else if(methodName.equalsIgnoreCase("startVibrate")) {
			jResponse = this.startVibrate(webView, methodParam);
		}
		else if(methodName.equalsIgnoreCase("stopVibrate")) {
			jResponse = this.stopVibrate(webView);
		}
		else if(methodName.equalsIgnoreCase("lightOn")) {
			jResponse = this.lightOn(webView, methodParam);
		}
		else if(methodName.equalsIgnoreCase("lightOff")) {
			jResponse = this.lightOff(webView);
		}
		else {
			// An unmatched name throws, so the caller sees an exception rather than a
			// success-false object.
			throw new Exception("unknown method: " + methodName);
		}
		
		return jResponse;
	}
	
	JSONObject startBeep(WebView webView, String methodParam) throws JSONException {
		JSONObject jResponse = null;
		
		try {
			// A non-numeric or null parameter makes parseInt throw NumberFormatException, which is
			// reported as success false; for example "500" passes 500, while "5s" fails.
			uiManagerImpl.startBeep(Integer.parseInt(methodParam));
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:startBeep");
		}
		catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		
		return jResponse;
	}
	
	JSONObject stopBeep(WebView webView) throws JSONException {
		JSONObject jResponse = null;
		
		try {
			uiManagerImpl.stopBeep();
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:stopBeep");
		}
		catch(IllegalStateException e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		
		return jResponse;
	}
	
	JSONObject startVibrate(WebView webView, String methodParam) throws JSONException {
		JSONObject jResponse = null;
		
		try {
			uiManagerImpl.startVibrate(methodParam);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:startVibrate");
		}
		catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		
		return jResponse;
	}
	
	JSONObject stopVibrate(WebView webView) throws JSONException {
		JSONObject jResponse = null;
		
		// No try here, so an exception from stopVibrate reaches the caller of request instead of a
		// success-false object.
		uiManagerImpl.stopVibrate();
		jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result", "success:stopVibrate");
		
		return jResponse;
	}
	
	
	JSONObject lightOn(WebView webView, String methodParam) throws JSONException {
		JSONObject jResponse = null;
		
		try {
			// Same parsing rule as startBeep: the parameter must be a plain decimal int, or the
			// response carries the NumberFormatException message.
			uiManagerImpl.lightOn(Integer.parseInt(methodParam));
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:lightOn");
		}
		catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		
		return jResponse;
	}
	
	JSONObject lightOff(WebView webView) throws JSONException {
		JSONObject jResponse = null;
		
		// As with stopVibrate, any exception from lightOff propagates to the caller of request.
		uiManagerImpl.lightOff();
		jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result", "success:lightOff");
		
		return jResponse;
	}
	
}
