/*
 * Exposes Wi-Fi operations of a manager wrapper through one string-dispatched request method that
 * returns JSON objects with "success" and "result". Operations that report a boolean map true to
 * success true with "success", and false to success false with "failure". Exceptions become
 * success false carrying their message. The wrapper is created in the constructor and stop calls
 * its clearWifiManager. Nothing here re-creates the wrapper, so the same object serves requests
 * before and after stop.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import kr.re.etri.hywai.main.impl.wifi.WifiManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeWifi {

	private static final String TAG = FacadeWifi.class.getSimpleName();
	String onSuccess;
    String onException;
    private Context mContext;
    private WifiManagerImpl mWifiManagerImpl;

    public FacadeWifi(Context context) {
        mContext = context;
        mWifiManagerImpl = new WifiManagerImpl(mContext);
    }

	public void stop() {
        mWifiManagerImpl.clearWifiManager();
	}

    /**
     * Unlike the other facades, takes no WebView, and for unknown names throws a fixed message
     * that does not include the method name.
     */
    public JSONObject request(String methodName, String methodParam) throws Exception {

        JSONObject jResponse = null;

        if( methodName.equalsIgnoreCase("getWifiState") ) {
            jResponse = getWifiState();
        }
        else if( methodName.equalsIgnoreCase("setWifiEnabled") ) {
            // A missing or empty parameter means disable; parseBoolean is true only for "true" in
            // any letter case, so "TRUE" enables while "1" or "yes" disables.
            boolean power = false;
            if (methodParam != null && methodParam.length() > 0) {
                power = Boolean.parseBoolean(methodParam);
            }
            jResponse = setWifiEnabled(power);
        }
        else if( methodName.equalsIgnoreCase("getConfiguredNetworks") ) {
            jResponse = getConfiguredNetworks();
        }
        else if( methodName.equalsIgnoreCase("startScan") ) {
            jResponse = startScan();
        }
        else if( methodName.equalsIgnoreCase("getConnectionInfo") ) {
            jResponse = getConnectionInfo();
        }
        else if( methodName.equalsIgnoreCase("disconnect") ) {
            jResponse = disconnect();
        }
        else {
            throw new Exception("failed:invalid methodName.");
        }

        return jResponse;
    }

    JSONObject getWifiState() throws JSONException {

        // Created before the try so that the catch branch writes into the same object; put
        // replaces existing keys, so the failure values overwrite anything set before the
        // exception.
        JSONObject jResponse = new JSONObject();

        try {
            int state = mWifiManagerImpl.getWifiState();
            jResponse.put("success", true);
            // The manager's integer state code is returned as-is, without being translated into a
            // name.
            jResponse.put("result", state);
        }
        catch (Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        return jResponse;
    }

    JSONObject setWifiEnabled(boolean param) throws JSONException {

        JSONObject jResponse = new JSONObject();

        try {
            // The boolean from the manager decides between the "success" and "failure" results;
            // only an exception yields its message instead.
            boolean success = mWifiManagerImpl.setWifiEnabled(param);
            if (success) {
                jResponse.put("success", true);
                jResponse.put("result", "success");
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "failure");
            }
        }
        catch (Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        return jResponse;
    }

    JSONObject getConfiguredNetworks() throws JSONException {

        JSONObject jResponse = new JSONObject();

        try {
            JSONArray ssids = new JSONArray();
            // Only the SSID strings are kept, in the manager's order; if the manager returns null,
            // the for-each throws NullPointerException, which the catch reports as a failure.
            for (WifiConfiguration network : mWifiManagerImpl.getConfiguredNetworks()) {
                ssids.put(network.SSID);
            }
            jResponse.put("success", true);
            jResponse.put("result", ssids);
        }
        catch (Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        return jResponse;

    }

    JSONObject startScan() throws JSONException {

        JSONObject jResponse = new JSONObject();

        try {
            // A false return from the scan request is reported as a plain failure, separate from
            // any exception.
            boolean success = mWifiManagerImpl.startScan();
            if (success) {
                jResponse.put("success", true);
                jResponse.put("result", "success");
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "failure");
            }
        }
        catch (Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        return jResponse;
    }

    JSONObject getConnectionInfo() throws JSONException {

        JSONObject jResponse = new JSONObject();

        try {
            WifiInfo wifiInfo  = mWifiManagerImpl.getConnectionInfo();
            jResponse.put("success", true);
            // Connection details are sent as the WifiInfo's toString text, not as separate JSON
            // fields; a null result throws inside the try and ends as success false.
            jResponse.put("result", wifiInfo.toString());
        }
        catch (Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

    JSONObject disconnect() throws JSONException {

        JSONObject jResponse = new JSONObject();

        try {
            // Same true/false mapping as setWifiEnabled and startScan.
            boolean success = mWifiManagerImpl.disconnect();
            if (success) {
                jResponse.put("success", true);
                jResponse.put("result", "success");
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "failure");
            }
        }
        catch (Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

}
