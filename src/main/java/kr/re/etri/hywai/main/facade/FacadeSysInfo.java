/*
 * Routes four named system-information requests from a page to a SysInfoManagerImpl made in the
 * constructor, and turns its aspects, components and watch ids into JSON. Each handler catches its
 * own failures and returns success false with the exception message as result; only an unknown
 * method name throws. Aspect watch readings go to the page through the WebView kept from the
 * constructor, not the one passed to request.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

import kr.re.etri.hywai.main.impl.sysinfo.SysInfoConstants.WatchProperty;
import kr.re.etri.hywai.main.impl.sysinfo.SysInfoManagerImpl;
import kr.re.etri.hywai.sysinfo.Aspect;
import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;
import kr.re.etri.hywai.sysinfo.WatchAspectFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @class FacadeSysInfo
 * @brief
 *    시스템 정보 접근 API 클래스
 */
public class FacadeSysInfo {

	private static final String TAG = FacadeSysInfo.class.getSimpleName();

	private Context context = null;
	/**
	 * Copied into every watch filter so that readings reach this view.
	 */
	private WebView webView = null;
	private SysInfoManagerImpl sysInfoManagerImpl = null;
	
	public FacadeSysInfo(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		
		this.sysInfoManagerImpl = new SysInfoManagerImpl(this.context);
	}
	
	/**
	 * @fn request(WebView webView, String methodName, String param)
	 * @brief
	 *  request methodName
	 *  
	 * @param webView
	 *       webView
	 * @param methodName
	 *    methodName
	 * @param param
	 *    param
	 *    
	 * @return JSONObject
	 *    
	 * @throws Exception
	 */
	public JSONObject request(WebView webView, String methodName,
			String param) throws Exception {
		JSONObject jResponse = null;
		// Names match case-insensitively; the WebView argument goes only to the two read methods,
		// which do not use it.
		if (methodName.equalsIgnoreCase("getAllAspects")) {
			jResponse = getAllAspects(webView);
		} else if (methodName.equalsIgnoreCase("getComponents")) {
			jResponse = getComponents(webView, param);
		} else if (methodName.equalsIgnoreCase("watchAspect")) {
			jResponse = watchAspect(param);
		} else if (methodName.equalsIgnoreCase("clearWatch")) {
			jResponse = clearWatch(param);
		} else {
			// The caller gets an exception rather than a success false object.
			throw new Exception("unknown method");
		}
		return jResponse;
	}
	
	/**
	 * Each aspect becomes {name, propertyNames}; an empty list from the manager gives success true
	 * with an empty array.
	 */
	JSONObject getAllAspects(WebView webView) throws JSONException {
		java.util.List<Aspect> list = new ArrayList<Aspect>();
		JSONArray jAspects = new JSONArray();
		JSONObject jResponse = null;
		JSONObject jAspect = null;
		try {
			// The list created above is replaced here; a null list or a null propertyNames throws
			// inside the try and becomes success false.
			list = sysInfoManagerImpl.getAllAspects();

			for (Aspect aspect : list) {
				// Aspect Object
				jAspect = new JSONObject();
				jAspect.put("name", aspect.name);

				// Property Names
				JSONArray jPropertyNames = new JSONArray();
				for (String propertyName : aspect.propertyNames) {
					jPropertyNames.put(propertyName);
				}
				jAspect.put("propertyNames", jPropertyNames);
				jAspects.put(jAspect);
			}

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jAspects);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * param holds the WatchProperty keys; each reading goes to the page function named by
	 * callback, through this facade's webView.
	 */
	JSONObject watchAspect(String param) throws JSONException {
		JSONObject jResponse = new JSONObject();
		try {
			// A param that is not JSON throws here and is answered with success false.
			JSONObject jFilter = new JSONObject(param);
			WatchAspectFilter filter = new WatchAspectFilter();
			filter.webView = this.webView;
			filter.watchID = jFilter.optString(WatchProperty.watchID);
			filter.aspectName = jFilter.optString(WatchProperty.aspectName);
			filter.componentID = jFilter.optString(WatchProperty.componentID);
			filter.callback = jFilter.optString(WatchProperty.callback);
			// optInt gives 0 when the key is missing or not a number.
			filter.interval = jFilter.optInt(WatchProperty.interval);
			filter.propertyNames = new ArrayList<String>();
			JSONArray jPropertyNames = jFilter.optJSONArray(WatchProperty.propertyNames);
			// A missing propertyNames array leaves the list empty; optString turns entries into
			// their string form.
			for (int i = 0; jPropertyNames != null && i < jPropertyNames.length(); i++) {
				filter.propertyNames.add(jPropertyNames.optString(i));
			}
			sysInfoManagerImpl.watchAspect(filter);
			jResponse.put("success", true);
			// Echoes the page's own watchID, which is an empty string if the key was missing; the
			// manager is not asked for an id.
			jResponse.put("result", filter.watchID);
		} catch (Exception e) {
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * The whole param is treated as the watch id, passed to the manager and echoed back as result
	 * on success.
	 */
	JSONObject clearWatch(String watchID) throws JSONException {
		JSONObject jResponse = new JSONObject();
		try {
			sysInfoManagerImpl.clearWatch(watchID);
			jResponse.put("success", true);
			jResponse.put("result", watchID);
		} catch (Exception e) {
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * The param goes to the manager unchanged; each component becomes {id, name, properties}, with
	 * properties as an array of name/value objects.
	 */
	JSONObject getComponents(WebView webView, String param) throws JSONException {
		java.util.List<Component> list = new ArrayList<Component>();
		JSONArray jComponents = new JSONArray();
		JSONObject jResponse = null;
		JSONObject jComponent = null;
		try {
			list = sysInfoManagerImpl.getComponents(param);

			for (Component component : list) {
				// Component Object
				jComponent = new JSONObject();
				jComponent.put("id", component.id);
				jComponent.put("name", component.name);

				// Property Object
				JSONArray jProperties = new JSONArray();
				for (Property property : component.properties) {
					JSONObject jProperty = new JSONObject();
					// putOpt skips a null name or value, so such a key is left out rather than
					// written as JSON null.
					jProperty.putOpt("name", property.name);
					jProperty.putOpt("value", property.value);
					jProperties.put(jProperty);
				}
				jComponent.put("properties", jProperties);
				jComponents.put(jComponent);
			}

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jComponents);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}
}
