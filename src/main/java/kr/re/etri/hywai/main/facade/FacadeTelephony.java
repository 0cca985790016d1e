/*
 * Routes a telephony method name, matched without regard to case, to a handler that calls the
 * telephony manager and wraps the outcome in a JSON object with a boolean "success" and a
 * "result". Call-log queries report manager exceptions as success false with the exception
 * message. Call-log deletion always answers with an unsupported result and never reaches the
 * manager. The manager is built once in the constructor and reused for every request, and no
 * handler reads the WebView argument it is given.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

import kr.re.etri.hywai.main.impl.telephony.TelephonyManagerImpl;
import kr.re.etri.hywai.telephony.CallLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches telephony requests (call logs, calls) to the telephony manager
 * and wraps the results as JSON responses.
 */
public class FacadeTelephony {

	private static final String TAG = FacadeTelephony.class.getSimpleName();
	private Context context;
	private TelephonyManagerImpl telephonyManagerImpl;

	public FacadeTelephony(Context context) {
		this.context = context;
		this.telephonyManagerImpl = new TelephonyManagerImpl(this.context);
	}

	/**
	 * Unknown names throw instead of returning a failure object, so callers must handle both a
	 * thrown exception and a success-false response.
	 */
	public JSONObject request(WebView eView, String methodName, String methodParam) throws Exception {
		JSONObject jResponse = null;

		if(methodName.equalsIgnoreCase("getCallLogCount")) {
			jResponse = this.getCallLogCount(eView, methodParam);
		}
		else if(methodName.equalsIgnoreCase("getCallLogs")) {
			jResponse = this.getCallLogs(eView, methodParam);
		}
		else if(methodName.equalsIgnoreCase("deleteCallLog")) {
			jResponse = this.deleteCallLog(eView, methodParam);
		}
		else if(methodName.equalsIgnoreCase("initCall")) {
			jResponse = this.initCall(eView, methodParam);
		}
		else {
			throw new Exception("unknown method: " + methodName);
		}

		return jResponse;
	}

	JSONObject getCallLogCount(WebView eView, String methodParam) throws JSONException {
		JSONObject jResponse = null;
		ArrayList<Integer> callLogCounts = new ArrayList<Integer>();

		JSONArray jCallLogCounts = new JSONArray(); 

		try {
			callLogCounts = telephonyManagerImpl.getCallLogCount(methodParam);
			// The JSONArray keeps the list's order, so counts [2, 0, 7] become the JSON array
			// [2,0,7] under "result".
			jCallLogCounts = new JSONArray(callLogCounts);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jCallLogCounts);
		}
		catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;
	}
	
	JSONObject getCallLogs(WebView eView, String methodParam) throws JSONException {
		JSONObject jResponse = null;
		ArrayList<CallLog> callLogs = new ArrayList<CallLog>();

		JSONArray jCallLogs = new JSONArray(); 
		
		try {
			callLogs = telephonyManagerImpl.getCallLogs(methodParam);
			// Each CallLog becomes one object with five fields; an empty list still yields success
			// true with an empty array.
			for(CallLog callLog : callLogs) {
				JSONObject jCallLog = new JSONObject();
				jCallLog.put("id", callLog.id);
				jCallLog.put("callDate", callLog.callDate);
				jCallLog.put("duration", callLog.duration);
				jCallLog.put("folder", callLog.folder);
				jCallLog.put("phoneNumber", callLog.phoneNumber);
				jCallLogs.put(jCallLog);
			}

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jCallLogs);
		}
		catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;
	}

	JSONObject deleteCallLog(WebView eView, String methodParam) throws JSONException {
		JSONObject jResponse = null;
		
		jResponse = new JSONObject();
		jResponse.put("success", false);
		// The manager is never called, so no call log is ever deleted through this path.
		jResponse.put("result", "Unsupported Operation");
		
		return jResponse;
	}
	
	JSONObject initCall(WebView eView, String methodParam) throws JSONException {
		JSONObject jResponse = null;

		// Not wrapped in a try, so any exception from the manager propagates out through request
		// instead of producing a success-false response.
		telephonyManagerImpl.initCall(methodParam);
		jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result", "success: initCall");

		return jResponse;
	}
}
