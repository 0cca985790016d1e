/*
 * Routes named sensor requests from a web page to one SensorManagerImpl built in the constructor,
 * and shapes the answers as JSON. One-shot reads return an object whose success flag tells whether
 * result holds the reading or an error message. Watch and clear requests report their outcome by
 * loading javascript: URLs that call page functions on the WebView passed to request. Registered
 * watchers instead carry the WebView kept from the constructor, so status and readings can go to
 * different views. stop() clears the shared manager.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import kr.re.etri.hywai.main.impl.sensor.SensorManagerImpl;
import kr.re.etri.hywai.sensor.Acceleration;
import kr.re.etri.hywai.sensor.AtmosphericPressure;
import kr.re.etri.hywai.sensor.GeoLocation;
import kr.re.etri.hywai.sensor.Humidity;
import kr.re.etri.hywai.sensor.LightLevel;
import kr.re.etri.hywai.sensor.MagneticField;
import kr.re.etri.hywai.sensor.Orientation;
import kr.re.etri.hywai.sensor.Proximity;
import kr.re.etri.hywai.sensor.SoundLevel;
import kr.re.etri.hywai.sensor.Temperature;
import kr.re.etri.hywai.sensor.WatchAcceleration;
import kr.re.etri.hywai.sensor.WatchGeoLocation;
import kr.re.etri.hywai.sensor.WatchOrientation;

import org.json.JSONException;
import org.json.JSONObject;

public class FacadeSensor {

	/**
	 * Used only by the sound-level log below.
	 */
	private static final String					TAG					= FacadeSensor.class
																			.getSimpleName();

	private Context								context				= null;
	/**
	 * Set on every watcher so its readings go to this view; the watch and clear status calls use
	 * the WebView argument of request instead.
	 */
	private WebView								webView				= null;
	/**
	 * Created once per facade and shared by every request; stop() clears this same instance and
	 * never replaces it.
	 */
	private SensorManagerImpl					sensorManagerImpl	= null;

	public FacadeSensor(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;

		this.sensorManagerImpl = new SensorManagerImpl(this.context);
	}

	/**
	 * Later requests still reach the cleared manager, because no new SensorManagerImpl is created
	 * here.
	 */
	public void stop() {
		this.sensorManagerImpl.clearSensorManager();
	}

	/**
	 * Escapes a message for use inside a single-quoted JavaScript string.
	 */
	private static String escapeJs(String message) {
		// A null message gives the text null inside the quotes, so the page receives 'failed:null'
		// as a string rather than a JavaScript null.
		if (message == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again: it's becomes it\'s and a\b becomes a\\b. Line breaks are escaped so
		// the call stays on one line of the URL.
		return message.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * @fn request(WebView webView, String methodName, String param) 
	 * @brief
	 *    request methodName
	 *    
	 * @param webView
	 *    webView
	 * @param methodName
	 *    methodName
	 * @param param
	 *    param
	 *    
	 * @return JSONObject
	 *    
	 * @throws Exception
	 */
	public JSONObject request(WebView webView, String methodName, String param)
			throws Exception {
		// Method names match case-insensitively and any unlisted name throws. The watch and clear
		// names answer success at once and report their outcome to the page functions named by
		// the param's onSuccess and onException keys. The Proximity watch and clear names leave
		// the response null, so callers must handle a null return.
		JSONObject jResponse = null;
		// The lowercase test also matches the clear names, since clearwatch contains watch. Other
		// methods get an empty object, and optString returns an empty string for a missing key, so
		// onSuccess and onException are never null.
		JSONObject pageFunctions = methodName.toLowerCase().contains("watch") ? pageFunctions(param) : new JSONObject();
		String onSuccess = pageFunctions.optString("onSuccess");
		String onException = pageFunctions.optString("onException");
		if (methodName.equalsIgnoreCase("getCurrentAcceleration")) {
			jResponse = getCurrentAcceleration(webView, param);
		} else if (methodName.equalsIgnoreCase("watchAcceleration")) {
			watchAcceleration(webView, param, onSuccess, onException);
			// Here success means only that the request was dispatched; whether the watch
			// registered is reported later through onSuccess or onException.
			jResponse = new JSONObject().put("success", true);
		} else if (methodName.equalsIgnoreCase("clearWatchAcceleration")) {
			clearWatchAcceleration(webView, param, onSuccess, onException);
			jResponse = new JSONObject().put("success", true);
		} else if (methodName.equalsIgnoreCase("getCurrentOrientation")) {
			jResponse = getCurrentOrientation(webView, param);
		} else if (methodName.equalsIgnoreCase("watchOrientation")) {
			watchOrientation(webView, param, onSuccess, onException);
			jResponse = new JSONObject().put("success", true);
		} else if (methodName.equalsIgnoreCase("clearWatchOrientation")) {
			clearWatchOrientation(webView, param, onSuccess, onException);
			jResponse = new JSONObject().put("success", true);
		} else if (methodName.equalsIgnoreCase("getCurrentGeoLocation")) {
			jResponse = getCurrentGeoLocation(webView, param);
		} else if (methodName.equalsIgnoreCase("watchGeoLocation")) {
			watchGeoLocation(webView, param, onSuccess, onException);
			jResponse = new JSONObject().put("success", true);
		} else if (methodName.equalsIgnoreCase("clearWatchGeoLocation")) {
			clearWatchGeoLocation(webView, param, onSuccess, onException);
			jResponse = new JSONObject().put("success", true);
		} else if (methodName.equalsIgnoreCase("getLightLevel")) {
			jResponse = getLightLevel(webView, param);
		} else if (methodName.equalsIgnoreCase("watchProximity")) {
			// no response object for this method
		} else if (methodName.equalsIgnoreCase("clearWatchProximity")) {
			// no response object for this method
		} else if (methodName.equalsIgnoreCase("getProximity")) {
			jResponse = getProximity(webView, param);
		} else if (methodName.equalsIgnoreCase("getAtmosphericPressure")) {
			jResponse = getAtmosphericPressure(webView, param);
		} else if (methodName.equalsIgnoreCase("getMagneticField")) {
			jResponse = getMagneticField(webView, param);
		} else if (methodName.equalsIgnoreCase("getSoundLevel")) {
			jResponse = getSoundLevel(webView, param);
		} else if (methodName.equalsIgnoreCase("getTemperature")) {
			// Temperature and humidity reads take only the param, not the WebView.
			jResponse = getTemperature(param);
		} else if (methodName.equalsIgnoreCase("getHumidity")) {
			jResponse = getHumidity(param);
		} else {
			// An unknown name reaches the caller as an exception, not as a success false object.
			throw new Exception("unknown method");
		}
		return jResponse;
	}

	/**
	 * Failures never escape as exceptions: a null reading or any exception from the manager
	 * becomes success false with the exception message as result, and the declared JSONException
	 * can come only from the puts in the catch block. The param and WebView arguments are not
	 * read.
	 */
	JSONObject getCurrentAcceleration(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			Acceleration acceleration = this.sensorManagerImpl
					.getCurrentAcceleration();
			// Turning null into an exception sends it down the same failure path as a manager
			// error.
			if (null == acceleration) {
				throw new Exception("failed:acceleration is null.");
			}
			JSONObject jAcceleration = new JSONObject();
			jAcceleration.put("x", acceleration.x);
			jAcceleration.put("y", acceleration.y);
			jAcceleration.put("z", acceleration.z);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			// On success the page receives {success:true, result:{x, y, z}}.
			jResponse.put("result", jAcceleration);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * A watch or clear param holding the page functions, or an empty object when it is not JSON
	 * (a clear's plain id).
	 */
	private static JSONObject pageFunctions(String param) {
		// A clear call's plain id, such as w1, is not JSON and yields an empty object, so its
		// onSuccess and onException names come out empty.
		try {
			return new JSONObject(param);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Parses the param, checks that id and callback are present, registers the watcher and only
	 * then reports success; each failed step reports through onException and returns, so at most
	 * one status call is made.
	 */
	void watchAcceleration(WebView webView, String param, String onSuccess,
			String onException) {
		WatchAcceleration watcher = new WatchAcceleration();
		try {
			// This is the same string request already parsed for the page function names.
			JSONObject jFilter = new JSONObject(param);
			watcher.id = jFilter.optString("id");
			watcher.callback = jFilter.optString("callback");
			// Uses the field rather than the argument, so readings go to the constructor's view.
			watcher.webView = this.webView;
		} catch (JSONException e) {
			// Parse errors are prefixed with failed: and escaped before being embedded in the
			// quoted argument.
			webView.loadUrl("javascript:" + onException + "('failed:"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		// optString returns an empty string for a missing key, so the empty-string test is what
		// catches a missing id.
		if (null == watcher.id || "".equals(watcher.id)) {
			webView.loadUrl("javascript:" + onException
					+ "('failed:id is null.')");
			return;
		}
		if (null == watcher.callback || "".equals(watcher.callback)) {
			webView.loadUrl("javascript:" + onException
					+ "('failed:callback is null.')");
			return;
		}

		try {
			// The manager sees the watcher only after both checks pass.
			this.sensorManagerImpl.watchAcceleration(watcher);
		} catch (Exception e) {
			// The manager's message is passed on as is, without the failed: prefix added to parse
			// errors.
			webView.loadUrl("javascript:" + onException + "('"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		// Reached only when registration returns normally.
		webView.loadUrl("javascript:" + onSuccess + "('success:watched.')");
	}

	/**
	 * The param goes to the manager unchanged, so whatever string the page sent, plain id or JSON,
	 * is the id it receives.
	 */
	void clearWatchAcceleration(WebView webView, String param,
			String onSuccess, String onException) {
		try {
			this.sensorManagerImpl.clearWatchAcceleration(param);
		} catch (Exception e) {
			webView.loadUrl("javascript:" + onException + "('"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		webView.loadUrl("javascript:" + onSuccess
				+ "('success:cleared.')");
	}

	/**
	 * Same read-and-wrap flow as acceleration, but a successful answer also carries fetched:true.
	 */
	JSONObject getCurrentOrientation(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			Orientation orientation = this.sensorManagerImpl
					.getCurrentOrientation();
			if (orientation == null) {
				throw new Exception("failed:orientation is null.");
			}

			JSONObject jOrientation = new JSONObject();
			jOrientation.put("x", orientation.x);
			jOrientation.put("y", orientation.y);
			jOrientation.put("z", orientation.z);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jOrientation);
			// Set only on the success path; failure answers have no fetched key.
			jResponse.put("fetched", true);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Same parse, check, register and report order as watchAcceleration, using a WatchOrientation.
	 */
	void watchOrientation(WebView webView, String param, String onSuccess,
			String onException) {

		WatchOrientation watcher = new WatchOrientation();
		try {
			JSONObject jFilter = new JSONObject(param);
			watcher.id = jFilter.optString("id");
			watcher.callback = jFilter.optString("callback");
			watcher.webView = this.webView;
		} catch (JSONException e) {
			webView.loadUrl("javascript:" + onException + "('failed:"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		if (null == watcher.id || "".equals(watcher.id)) {
			webView.loadUrl("javascript:" + onException
					+ "('failed:id is null.')");
			return;
		}
		if (null == watcher.callback || "".equals(watcher.callback)) {
			webView.loadUrl("javascript:" + onException
					+ "('failed:callback is null.')");
			return;
		}

		try {
			this.sensorManagerImpl.watchOrientation(watcher);
		} catch (Exception e) {
			webView.loadUrl("javascript:" + onException + "('"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		webView.loadUrl("javascript:" + onSuccess + "('success:watched.')");
	}

	/**
	 * Passes the param unchanged as the id, like clearWatchAcceleration.
	 */
	void clearWatchOrientation(WebView webView, String param, String onSuccess,
			String onException) {
		try {
			this.sensorManagerImpl.clearWatchOrientation(param);
		} catch (Exception e) {
			webView.loadUrl("javascript:" + onException + "('"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		webView.loadUrl("javascript:" + onSuccess
				+ "('success:cleared.')");
	}

	/**
	 * On success, result holds altitude, latitude, longitude and accuracy from one reading; a null
	 * reading or manager error gives success false.
	 */
	JSONObject getCurrentGeoLocation(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			GeoLocation geoLocation = this.sensorManagerImpl
					.getCurrentGeoLocation();
			if (null == geoLocation) {
				throw new Exception("failed:geolocation is null.");
			}
			JSONObject jLocation = new JSONObject();
			jLocation.put("altitude", geoLocation.altitude);
			jLocation.put("latitude", geoLocation.latitude);
			jLocation.put("longitude", geoLocation.longitude);
			jLocation.put("accuracy", geoLocation.accuracy);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jLocation);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Same parse, check, register and report order as watchAcceleration, using a WatchGeoLocation.
	 */
	void watchGeoLocation(WebView webView, String param, String onSuccess,
			String onException) {
		WatchGeoLocation watcher = new WatchGeoLocation();
		try {
			JSONObject jFilter = new JSONObject(param);
			watcher.id = jFilter.optString("id");
			watcher.callback = jFilter.optString("callback");
			watcher.webView = this.webView;
		} catch (JSONException e) {
			webView.loadUrl("javascript:" + onException + "('failed:"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		if (null == watcher.id || "".equals(watcher.id)) {
			webView.loadUrl("javascript:" + onException
					+ "('failed:id is null.')");
			return;
		}
		if (null == watcher.callback || "".equals(watcher.callback)) {
			webView.loadUrl("javascript:" + onException
					+ "('failed:callback is null.')");
			return;
		}

		try {
			this.sensorManagerImpl.watchGeoLocation(watcher);
		} catch (Exception e) {
			webView.loadUrl("javascript:" + onException + "('"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		webView.loadUrl("javascript:" + onSuccess + "('success:watched.')");
	}

	/**
	 * Passes the param unchanged as the id to the manager.
	 */
	void clearWatchGeoLocation(WebView webView, String param, String onSuccess,
			String onException) {
		try {
			this.sensorManagerImpl.clearWatchGeoLocation(param);
		} catch (Exception e) {
			webView.loadUrl("javascript:" + onException + "('"
					+ escapeJs(e.getMessage()) + "')");
			return;
		}
		webView.loadUrl("javascript:" + onSuccess + "('success:cleared.')");
	}

	/**
	 * On success, result is {lux}; failures give success false with the exception message.
	 */
	JSONObject getLightLevel(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			LightLevel lightLevel = this.sensorManagerImpl.getLightLevel();
			if (null == lightLevel) {
				throw new Exception("failed:acceleration is null.");
			}
			JSONObject jLightLevel = new JSONObject();
			jLightLevel.put("lux", lightLevel.lux);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jLightLevel);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * On success, result holds the reading's distance together with its max and min.
	 */
	JSONObject getProximity(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			Proximity proximity = this.sensorManagerImpl.getProximity();
			if (null == proximity) {
				throw new Exception("failed:acceleration is null.");
			}
			JSONObject jProximity = new JSONObject();
			jProximity.put("distance", proximity.distance);
			jProximity.put("max", proximity.max);
			jProximity.put("min", proximity.min);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jProximity);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * On success, result is {hPa} taken from one reading.
	 */
	JSONObject getAtmosphericPressure(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			AtmosphericPressure atmosphericPressure = this.sensorManagerImpl
					.getAtmosphericPressure();
			if (null == atmosphericPressure) {
				throw new Exception("failed:acceleration is null.");
			}
			JSONObject jAtmosphericPressure = new JSONObject();
			jAtmosphericPressure.put("hPa", atmosphericPressure.hPa);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jAtmosphericPressure);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * On success, result holds the x, y and z components of one reading.
	 */
	JSONObject getMagneticField(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			MagneticField magneticField = this.sensorManagerImpl
					.getMagneticField();
			if (null == magneticField) {
				throw new Exception("failed:acceleration is null.");
			}
			JSONObject jMagneticField = new JSONObject();
			jMagneticField.put("x", magneticField.x);
			jMagneticField.put("y", magneticField.y);
			jMagneticField.put("z", magneticField.z);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jMagneticField);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * On success, result is {decibel}; a null reading gives success false.
	 */
	JSONObject getSoundLevel(WebView webView, String param)
			throws JSONException {
		JSONObject jResponse = null;
		try {
			SoundLevel soundLevel = this.sensorManagerImpl.getSoundLevel();
			if (null == soundLevel) {
				throw new Exception("failed:soundLevel is null.");
			}
			// Logged at error level on every successful read.
			Log.e(TAG, "[getSoundLevel] decibel: " + soundLevel.decibel);
			JSONObject jSoundLevel = new JSONObject();
			jSoundLevel.put("decibel", soundLevel.decibel);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jSoundLevel);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * On success, result is {celsius}; the param is not read.
	 */
	JSONObject getTemperature(String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			Temperature temperature = this.sensorManagerImpl.getTemperature();
			if (null == temperature) {
				throw new Exception("failed: temperature is null.");
			}
			JSONObject jTemperature = new JSONObject();
			jTemperature.put("celsius", temperature.celsius);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jTemperature);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * On success, result is {humidity}; the param is not read.
	 */
	JSONObject getHumidity(String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			Humidity humidity = this.sensorManagerImpl.getHumidity();
			if (null == humidity) {
				throw new Exception("failed: humidity is null.");
			}
			JSONObject jHumidity = new JSONObject();
			jHumidity.put("humidity", humidity.humidity);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jHumidity);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}
}
