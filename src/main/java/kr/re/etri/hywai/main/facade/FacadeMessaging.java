/*
 * Routes messaging requests, each named by a method string and carrying a string parameter, from a
 * WebView-hosted page to a MessagingManagerImpl. Every outcome comes back as a JSONObject with a
 * boolean "success" and a "result" that holds a status text, an array, or an exception message.
 * The constructor creates the manager from the context, and stop clears it. request picks one
 * handler per name, and most handlers turn manager exceptions into failure responses instead of
 * throwing. Subscription handlers attach the WebView held since construction to the subscriber
 * objects they give the manager.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import kr.re.etri.hywai.main.impl.messaging.MessagingManagerImpl;
import kr.re.etri.hywai.messaging.MMSLog;
import kr.re.etri.hywai.messaging.MMSSubscriber;
import kr.re.etri.hywai.messaging.SMSLog;
import kr.re.etri.hywai.messaging.SMSSubscriber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeMessaging {
	private static final String TAG = FacadeMessaging.class.getSimpleName();
	
	private Context context;
    /**
     * Captured once in the constructor. The subscribe handlers attach this instance, not the
     * webView argument that each handler receives, so the per-call argument has no effect on where
     * a subscriber is bound.
     */
    private WebView webView;
	/**
	 * Stays null when creating the manager throws in the constructor. That exception is only
	 * printed, so the facade is still built, and stop checks for null before clearing.
	 */
	private MessagingManagerImpl messagingManagerImpl;
	
	public FacadeMessaging(Context activity, WebView web){
		context = activity;
		webView = web;
		try {
			messagingManagerImpl = new MessagingManagerImpl(context);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to clearMessagingManager when a manager exists; if construction of the manager
	 * failed, this does nothing.
	 */
	public void stop() {
		if (messagingManagerImpl != null)
			messagingManagerImpl.clearMessagingManager();
	}
	
	/**
	 * Names are matched case-insensitively, so "SENDSMS" and "sendSms" reach the same handler. An
	 * unrecognised name is the only case that throws here; handler failures normally arrive as
	 * success false in the returned object. getAvailableEmailAccounts is the only branch that does
	 * not pass param on.
	 */
	public JSONObject request(WebView webView, String methodName, String param) throws Exception {
		JSONObject jResponse = null;
		if(methodName.equalsIgnoreCase("sendSMS")){
			jResponse = sendSMS(webView, param);
		} else if(methodName.equalsIgnoreCase("sendMMS")){
			jResponse = sendMMS(webView, param);
		} else if(methodName.equalsIgnoreCase("sendEmail")){
			jResponse = sendEmail(webView, param);
		} else if(methodName.equalsIgnoreCase("getSMSLogs")) {
			jResponse = getSMSLogs(webView, param);
		} else if(methodName.equalsIgnoreCase("getMMSLogs")){
			jResponse = getMMSLogs(webView, param);
		} else if(methodName.equalsIgnoreCase("getEmailLogs")){
			jResponse = getEmailLogs(webView, param);
		} else if(methodName.equalsIgnoreCase("deleteSMSLog")){
			jResponse = deleteSMSLog(webView, param);
		} else if(methodName.equalsIgnoreCase("deleteMMSLog")){
			jResponse = deleteMMSLog(webView, param);
		} else if(methodName.equalsIgnoreCase("deleteEmailLog")){
			jResponse = deleteEmailLog(webView, param);
		} else if(methodName.equalsIgnoreCase("getSMSLogCount")){
			jResponse = getSMSLogCount(webView, param);
		} else if(methodName.equalsIgnoreCase("getMMSLogCount")){
			jResponse = getMMSLogCount(webView, param);
		} else if(methodName.equalsIgnoreCase("getEmailLogCount")){
			jResponse = getEmailLogCount(webView, param);
		} else if(methodName.equalsIgnoreCase("getAvailableEmailAccounts")){
			jResponse = getAvailableEmailAccounts(webView);
		} else if(methodName.equalsIgnoreCase("subscribeSMS")){
			jResponse = subscribeSMS(webView, param);
		} else if(methodName.equalsIgnoreCase("subscribeMMS")){
			jResponse = subscribeMMS(webView, param);
		} else if(methodName.equalsIgnoreCase("subscribeEmail")){
			jResponse = subscribeEmail(webView, param);
		} else if(methodName.equalsIgnoreCase("unsubscribeSMS")){
			jResponse = unsubscribeSMS(webView, param);
		} else if(methodName.equalsIgnoreCase("unsubscribeMMS")){
			jResponse = unsubscribeMMS(webView, param);
		} else if(methodName.equalsIgnoreCase("unsubscribeEmail")){
			jResponse = unsubscribeEmail(webView, param);
		} else {
			throw new Exception("unknown method");
		}
		return jResponse;
	}
    
    /**
     * Hands param to the manager unparsed, so its format is whatever the manager expects. Any
     * exception becomes success false with the exception message as result. With the platform
     * JSONObject, putting a null message removes the key, so "result" can be absent. The declared
     * JSONException comes only from building the response.
     */
    JSONObject sendSMS(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
    	try {
			messagingManagerImpl.sendSMS(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:sendSMS.");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
    	return jResponse;
    }
    
    /**
     * Same pattern as sendSMS, with param passed unchanged to the manager's MMS sender and a fixed
     * success text.
     */
    JSONObject sendMMS(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			messagingManagerImpl.sendMMS(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:sendMMS.");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
    	return jResponse;
    }
    
    /**
     * Same pattern as sendSMS, delegating param to the manager's email sender.
     */
    JSONObject sendEmail(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			messagingManagerImpl.sendEmail(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:sendEmail.");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
    	return jResponse;
    }
    
    /**
     * Asks the manager for SMS records filtered by param and turns each one into a JSON object
     * with seven fields. A failure anywhere, including while converting a single record, discards
     * the partial array and returns one failure response instead.
     */
    JSONObject getSMSLogs(WebView webView, String param) throws JSONException {
        // This empty list is only a placeholder; the manager's returned list replaces it before
        // use.
        List<SMSLog> smsLogs = new ArrayList<SMSLog>();
        JSONObject jResponse = null;
        JSONArray jSmsLogs = new JSONArray();
        try {
			smsLogs = messagingManagerImpl.getSMSLogs(param); 
			for(SMSLog smsLog: smsLogs){
				JSONObject jSmsLog = new JSONObject();
				jSmsLog.put("id", smsLog.id);
				// The pattern "\\n" matches line feeds, so a body "hi\nthere" becomes "hi there";
				// carriage returns are kept. A null body throws here, which fails the whole call
				// rather than skipping the record.
				jSmsLog.put("body", smsLog.body.replaceAll("\\n", " "));
				jSmsLog.put("date", smsLog.date);
				jSmsLog.put("folder", smsLog.folder);
				jSmsLog.put("person", smsLog.person);
				jSmsLog.put("phoneNumber", smsLog.phoneNumber);
				jSmsLog.put("read", smsLog.read);
				
				jSmsLogs.put(jSmsLog);
			}
			
			jResponse = new JSONObject();
			jResponse.put("success", true);
			// The array is stored as a real JSON array, so it is empty, not absent, when the
			// manager finds no records.
			jResponse.put("result", jSmsLogs);
        } catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
        }
        return jResponse;
    }
    
    /**
     * Mirrors getSMSLogs but adds the subject, giving eight fields per record; the body gets the
     * same line-feed replacement.
     */
    JSONObject getMMSLogs(WebView webView, String param) throws JSONException {
        List<MMSLog> mmsLogs = new ArrayList<MMSLog>();
        JSONObject jResponse = null;
        JSONArray jMmsLogs = new JSONArray();
        try {
        	mmsLogs = messagingManagerImpl.getMMSLogs(param);
        	for(MMSLog mmsLog: mmsLogs){
				JSONObject jMmsLog = new JSONObject();
				jMmsLog.put("id", mmsLog.id);
				jMmsLog.put("body", mmsLog.body.replaceAll("\\n", " "));
				jMmsLog.put("date", mmsLog.date);
				jMmsLog.put("folder", mmsLog.folder);
				jMmsLog.put("person", mmsLog.person);
				jMmsLog.put("phoneNumber", mmsLog.phoneNumber);
				jMmsLog.put("read", mmsLog.read);
				jMmsLog.put("subject", mmsLog.subject);
				jMmsLogs.put(jMmsLog);
			}
			
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jMmsLogs);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
        return jResponse;
    }
    
    JSONObject getEmailLogs(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = new JSONObject();
    	jResponse.put("success", false);
    	jResponse.put("result", "Not Implemented yet.");
    	
        return jResponse;
    }
    
    /**
     * Passes param unchanged to the manager as the deletion target; the success text is fixed and
     * does not say how many records were removed.
     */
    JSONObject deleteSMSLog(WebView webView, String param) throws JSONException {
        JSONObject jResponse = null;
		try {
			messagingManagerImpl.deleteSMSLog(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:deleteSMSLog.");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
        return jResponse;
    }
    
    JSONObject deleteMMSLog(WebView webView, String param) throws JSONException {
        JSONObject jResponse = null;
		try {
			messagingManagerImpl.deleteMMSLog(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:deleteMMSLog.");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
        return jResponse;
    }
    
    JSONObject deleteEmailLog(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = new JSONObject();
    	jResponse.put("success", false);
    	jResponse.put("result", "Not Implemented yet.");
    	
        return jResponse;
    }
    
    /**
     * The count is embedded in a string, so 5 records yield "SMSLogCount: 5". Callers must parse
     * the number out of the text.
     */
    JSONObject getSMSLogCount(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = null;
        try {
			int logCount = messagingManagerImpl.getSMSLogCount(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "SMSLogCount: " + logCount);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
        return jResponse;
    }
    
    /**
     * Same as getSMSLogCount, with results such as "MMSLogCount: 3".
     */
    JSONObject getMMSLogCount(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = null;
        try {
			int logCount = messagingManagerImpl.getMMSLogCount(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "MMSLogCount: " + logCount);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
        return jResponse;
    }
    
    JSONObject getEmailLogCount(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = new JSONObject();
    	jResponse.put("success", false);
    	jResponse.put("result", "Not Implemented yet.");
    	
        return jResponse;
    }
    
    /**
     * Copies each account string from the manager into a JSON array in the manager's order; an
     * empty list gives an empty array with success true.
     */
    JSONObject getAvailableEmailAccounts(WebView webView) throws JSONException {
        JSONObject jResponse = null;
        List<String> accounts = new ArrayList<String>();
        JSONArray jAccounts = new JSONArray();
        try {
			accounts = messagingManagerImpl.getAvailableEmailAccounts();
			for(String account: accounts){
				jAccounts.put(account);
			}
			
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jAccounts);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
        return jResponse;
    }

     
    /**
     * Builds an SMS subscription from a JSON filter in param. Text that is not a JSON object
     * returns a failure with the parser's message. Keys that are missing or JSON null leave their
     * fields as empty strings. optString converts other types to text, so an id of 42 becomes
     * "42".
     */
    JSONObject subscribeSMS(WebView webView, String param) throws JSONException {
        SMSSubscriber smsSubscriber;
        
        String id = "";
		String body = "";
		String phoneNumber = "";
		String onIncoming = "";
		boolean exclusive = false;
		
        JSONObject jResponse = null;
		
		try {
			JSONObject jFilter = new JSONObject(param);
			if(jFilter.has("body") && !jFilter.isNull("body"))
				body = jFilter.optString("body");
			if(jFilter.has("phoneNumber") && !jFilter.isNull("phoneNumber"))
				phoneNumber = jFilter.optString("phoneNumber");
			if(jFilter.has("id") && !jFilter.isNull("id"))
				id = jFilter.optString("id");
			if(jFilter.has("onIncoming") && !jFilter.isNull("onIncoming"))
				onIncoming = jFilter.optString("onIncoming");
			// Exclusive is set when optString gives "1" or optBoolean gives true. So 1, "1", true
			// and "true" (in any letter case) all enable it, while 0, "yes" or other values leave
			// it false.
			if(jFilter.has("exclusive") && !jFilter.isNull("exclusive") && (jFilter.optString("exclusive").equals("1") || jFilter.optBoolean("exclusive"))) {
				exclusive = true;
			}
		} catch (JSONException e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
			return jResponse;
		}
		
		// id and onIncoming are both required. id is checked first, so a filter missing both
		// reports the id message. Empty strings count as missing, so {"id":""} fails here.
		if(id == null || id.equals("")){
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", "failed:id is null.");
			return jResponse;
		} else if(onIncoming == null || onIncoming.equals("")){
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", "failed:callback is null.");
			return jResponse;
		}
		
		try {
			smsSubscriber = new SMSSubscriber();
			smsSubscriber.id = id;
			smsSubscriber.body = body;
			smsSubscriber.phoneNumber = phoneNumber;
			smsSubscriber.isExclusive = exclusive;
			smsSubscriber.onIncoming = onIncoming;
			// The stored WebView comes from the constructor, not from the webView parameter of
			// this method.
			smsSubscriber.webView = this.webView;
			
			// The subscriber is built fully before registration. A manager exception here becomes
			// a failure response, and the subscriber may or may not have been kept, depending on
			// the manager.
			messagingManagerImpl.subscribeSMS(smsSubscriber);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		
        return jResponse;
    }
    
    /**
     * Follows subscribeSMS step for step, adding an optional subject filter field that defaults to
     * the empty string.
     */
    JSONObject subscribeMMS(WebView webView, String param) throws JSONException {
        MMSSubscriber mmsSubscriber;
        
        String id = "";
		String body = "";
		String subject = "";
		String phoneNumber = "";
		String onIncoming = "";
		boolean exclusive = false;
		
        JSONObject jResponse = null;
		
		try {
			JSONObject jFilter = new JSONObject(param);
			if(jFilter.has("body") && !jFilter.isNull("body"))
				body = jFilter.optString("body");
			if(jFilter.has("subject") && !jFilter.isNull("subject"))
				subject = jFilter.optString("subject");
			if(jFilter.has("phoneNumber") && !jFilter.isNull("phoneNumber"))
				phoneNumber = jFilter.optString("phoneNumber");
			if(jFilter.has("id") && !jFilter.isNull("id"))
				id = jFilter.optString("id");
			if(jFilter.has("onIncoming") && !jFilter.isNull("onIncoming"))
				onIncoming = jFilter.optString("onIncoming");
			// Unlike subscribeSMS, exclusive is read only with optBoolean. So true or "true"
			// enable it, but 1 or "1" leave it false.
			if(jFilter.has("exclusive") && !jFilter.isNull("exclusive"))
				exclusive = jFilter.optBoolean("exclusive");
		} catch (JSONException e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
			return jResponse;
		}
		
		// Same required-field order as the SMS path: a missing id is reported before a missing
		// onIncoming callback.
		if(id == null || id.equals("")){
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", "failed:id is null.");
			return jResponse;
		} else if(onIncoming == null || onIncoming.equals("")){
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", "failed:callback is null.");
			return jResponse;
		}
		
		try {
			mmsSubscriber = new MMSSubscriber();
			mmsSubscriber.id = id;
			mmsSubscriber.body = body;
			mmsSubscriber.subject = subject;
			mmsSubscriber.phoneNumber = phoneNumber;
			mmsSubscriber.isExclusive = exclusive;
			mmsSubscriber.onIncoming = onIncoming;
			mmsSubscriber.webView = this.webView;
			
			// Registration happens after all fields are set, so the manager receives a complete
			// subscriber including the constructor's WebView.
			messagingManagerImpl.subscribeMMS(mmsSubscriber);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		
        return jResponse;
    }
    
    JSONObject subscribeEmail(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = new JSONObject();
    	jResponse.put("success", false);
    	jResponse.put("result", "Not Implemented yet.");
    	
        return jResponse;
    }
    
    /**
     * Passes param straight to the manager as the subscription to remove. There is no try block,
     * so any exception the manager throws leaves through request to its caller instead of becoming
     * a failure response. Otherwise the result is always success.
     */
    JSONObject unsubscribeSMS(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
    	messagingManagerImpl.unsubscribeSMS(param);
		jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result", "success");
		
    	return jResponse;
    }
    
    JSONObject unsubscribeMMS(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = new JSONObject();
    	jResponse.put("success", false);
    	jResponse.put("result", "Not Implemented yet.");
    	
        return jResponse;
    }
    
    JSONObject unsubscribeEmail(WebView webView, String param) throws JSONException {
    	JSONObject jResponse = new JSONObject();
    	jResponse.put("success", false);
    	jResponse.put("result", "Not Implemented yet.");
    	
		return jResponse;
    }
}
