/*
 * Turns string-named calls coming through a WebView bridge into application-launcher operations
 * and wraps each outcome in a JSON object of the form {"success": boolean, "result": value}.
 * request picks one of three handlers by a case-insensitive name match. Each handler calls the
 * AppLauncherManagerImpl created once in the constructor and converts its Application entries, or
 * its exception, into that shape. Handler failures come back as success false rather than being
 * thrown, while an unrecognised method name is thrown to the caller.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;

import kr.re.etri.hywai.applauncher.Application;
import kr.re.etri.hywai.main.impl.applauncher.AppLauncherManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeAppLauncher {
    private static final String TAG = FacadeAppLauncher.class.getSimpleName();

    private Context context;
    /**
     * Created from the same context in the constructor and shared by every handler, so all calls
     * on one instance go through one manager.
     */
    private AppLauncherManagerImpl appLauncherManagerImpl;

    public FacadeAppLauncher(Context context) {
        this.context = context;

        this.appLauncherManagerImpl = new AppLauncherManagerImpl(this.context);
    }

    /**
     * methodName must be non-null, since equalsIgnoreCase is called on it; "LAUNCHAPPLICATION" and
     * "launchApplication" reach the same handler. param is passed on unchanged as the uri for the
     * last two handlers and is ignored by getInstalledApplications.
     */
    public JSONObject request(WebView webView, String methodName, String param) throws Exception {
        Log.e(TAG, "[request] methodName: " + methodName);
        JSONObject response = null;
        if (methodName.equalsIgnoreCase("getInstalledApplications")) {
            response = this.getInstalledApplications(webView);
        } else if (methodName.equalsIgnoreCase("getDefaultApplication")) {
            response = this.getDefaultApplication(webView, param);
        } else if (methodName.equalsIgnoreCase("launchApplication")) {
            response = this.launchApplication(webView, param);
        } else {
            // Unlike handler failures, which are reported as success false, this reaches the
            // caller as an exception.
            throw new Exception("failed:invalid methodName.");
        }

        return response;
    }

    /**
     * Each Application becomes {"uri", "name"}, so two installed apps give
     * {"success":true,"result":[{"uri":..,"name":..},{"uri":..,"name":..}]}. The declared
     * JSONException can only come from building the response in the catch block, because
     * everything else sits inside the try.
     */
    JSONObject getInstalledApplications(WebView webView) throws JSONException {
        JSONObject response = null;
        try {
            JSONArray applications = new JSONArray();

            ArrayList<Application> entities = this.appLauncherManagerImpl.getInstalledApplications();
            Log.e(TAG, "[getInstalledApplications]");

            // A null list from the manager produces the "failed:invalid application." response
            // instead of an array.
            if (entities != null && !entities.equals("")) {
                for (Application entity : entities) {
                    Log.e(TAG, "[getInstalledApplications] uri: " + entity.uri + " name: " + entity.name);
                    JSONObject application = new JSONObject();
                    application.put("uri", entity.uri);
                    application.put("name", entity.name);
                    applications.put(application);
                }
                response = new JSONObject();
                response.put("success", true);
                response.put("result", applications);

            } else {
                response = new JSONObject();
                response.put("success", false);
                response.put("result", "failed:" + "invalid application.");
            }
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            // If the exception carries no message, org.json's put with a null value leaves
            // "result" out of the response.
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * uri reaches the manager unchecked; a null or empty list both give the failure response, so a
     * success response here always carries at least one entry.
     */
    JSONObject getDefaultApplication(WebView webView, String uri) throws JSONException {
        JSONObject response = null;
        try {
            JSONArray applications = new JSONArray();

            ArrayList<Application> entities = this.appLauncherManagerImpl.getDefaultApplication(uri);

            if (entities != null && !entities.isEmpty()) {
                for (Application entity : entities) {
                    JSONObject application = new JSONObject();
                    application.put("uri", entity.uri);
                    application.put("name", entity.name);
                    applications.put(application);
                }
                response = new JSONObject();
                response.put("success", true);
                response.put("result", applications);

            } else {
                response = new JSONObject();
                response.put("success", false);
                response.put("result", "failed:" + "invalid application.");
            }
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    JSONObject launchApplication(WebView webView, String uri) throws JSONException {
        JSONObject response = null;
        // A null or empty uri is rejected before the manager is called; otherwise success means
        // only that launchApplication returned without throwing, and its exception message becomes
        // the result.
        if (uri != null && !uri.equals("")) {
            try {
                this.appLauncherManagerImpl.launchApplication(uri);
                response = new JSONObject();
                response.put("success", true);
                response.put("result", "success:launched.");
            } catch (Exception ex) {
                response = new JSONObject();
                response.put("success", false);
                response.put("result", ex.getMessage());
            }
        } else {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", "failed:" + "application is null.");
        }

        return response;
    }
}
