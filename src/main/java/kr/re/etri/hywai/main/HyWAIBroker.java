/*
 * Routes JSON requests from web content to one facade object per feature, and builds JSON replies
 * with success and result keys for its own answers and failures. The constructor creates every
 * facade at once from a shared Context and WebView. parseRequest pulls className, methodName and
 * param from a JSON string and passes them to request. request answers a few methods itself and
 * otherwise dispatches on className, ignoring case. stopBroker and onActivityResult pass lifecycle
 * events on to the facades that take them.
 */
package kr.re.etri.hywai.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import kr.re.etri.hywai.main.facade.FacadeAppLauncher;
import kr.re.etri.hywai.main.facade.FacadeBluetooth;
import kr.re.etri.hywai.main.facade.FacadeCalendar;
import kr.re.etri.hywai.main.facade.FacadeContact;
import kr.re.etri.hywai.main.facade.FacadeFile;
import kr.re.etri.hywai.main.facade.FacadeGallery;
import kr.re.etri.hywai.main.facade.FacadeMediaCapture;
import kr.re.etri.hywai.main.facade.FacadeMessaging;
import kr.re.etri.hywai.main.facade.FacadeNFC;
import kr.re.etri.hywai.main.facade.FacadeSensor;
import kr.re.etri.hywai.main.facade.FacadeSysInfo;
import kr.re.etri.hywai.main.facade.FacadeTask;
import kr.re.etri.hywai.main.facade.FacadeTelephony;
import kr.re.etri.hywai.main.facade.FacadeUI;
import kr.re.etri.hywai.main.facade.FacadeWifi;

import org.json.JSONException;
import org.json.JSONObject;

public class HyWAIBroker {
  private static final String TAG = HyWAIBroker.class.getSimpleName();

  public static final String buildVersion = Build.VERSION.RELEASE;

  /**
   * Manager names matched against className with equalsIgnoreCase, so for example "contactmanager"
   * still selects the contact facade.
   */
  private static final String AppLauncher = "AppLauncherManager";
  private static final String Contact = "ContactManager";
  private static final String Gallery = "GalleryManager";
  private static final String MediaCapture = "MediaCaptureManager";
  private static final String Messaging = "MessagingManager";
  private static final String Telephony = "TelephonyManager";
  private static final String UI = "UIManager";
  private static final String Calendar = "CalendarManager";
  private static final String Sensor = "SensorManager";
  private static final String SysInfo = "SysInfoManager";
  private static final String Task = "TaskManager";
  private static final String NFC = "NfcManager";
  private static final String File = "FileManager";
  private static final String Wifi = "WifiManager";
  private static final String Bluetooth = "BluetoothManager";

  /**
   * Within this class only the setExternalHttpAccessEnabled branch of request changes it; it
   * starts false and is public and unsynchronized.
   */
  public boolean externalHttpAccessEnabled = false;

  private Context context;
  private WebView webView;
  /**
   * Source of the port returned by getPort; it must be non-null for that call, whose branch lies
   * outside the exception handler.
   */
  private MyHTTP server;

  // HTML5 Facade
  private FacadeAppLauncher appLauncher;
  private FacadeContact contact;
  private FacadeGallery gallery;
  private FacadeMediaCapture mediaCapture;
  private FacadeMessaging messaging;
  private FacadeTelephony telephony;
  private FacadeUI ui;
  private FacadeCalendar calendar;
  private FacadeSensor sensor;
  private FacadeSysInfo sysInfo;
  private FacadeTask task;
  private FacadeNFC nfc;
  private FacadeFile file;
  private FacadeWifi wifi;
  private FacadeBluetooth bluetooth;

  /**
   * The fields must be assigned before bindAPIs runs, because the facades are built from
   * this.context and this.webView and would otherwise receive null.
   */
  public HyWAIBroker(Context context, WebView view, MyHTTP server) {
    this.context = context;
    this.webView = view;
    this.server = server;

    bindAPIs();
  }

  /**
   * Four facades also receive the WebView (media capture, messaging, sensor, system info), and the
   * file facade gets no arguments at all.
   */
  private void bindAPIs() {
    appLauncher = new FacadeAppLauncher(this.context);
    contact = new FacadeContact(this.context);
    gallery = new FacadeGallery(this.context);
    mediaCapture = new FacadeMediaCapture(this.context, this.webView);
    messaging = new FacadeMessaging(this.context, this.webView);
    telephony = new FacadeTelephony(this.context);
    ui = new FacadeUI(this.context);
    task = new FacadeTask(this.context);
    calendar = new FacadeCalendar(this.context);
    sensor = new FacadeSensor(this.context, this.webView);
    sysInfo = new FacadeSysInfo(this.context, webView);
    nfc = new FacadeNFC(this.context);
    file = new FacadeFile();
    wifi = new FacadeWifi(this.context);
    bluetooth = new FacadeBluetooth(this.context);
  }

  /**
   * Stops the messaging, sensor and wifi facades in that order; no other facade gets a stop call
   * from here.
   */
  public void stopBroker() {
    messaging.stop();
    sensor.stop();
    wifi.stop();
  }

  /**
   * A missing key or non-JSON input throws JSONException to the caller instead of producing a
   * failure object; param is read as a string, so facades parse it themselves.
   */
  public JSONObject parseRequest(String jsonStr) throws JSONException {

    JSONObject jsonParser = new JSONObject(jsonStr);
    // The package name must be present even though it is not used
    jsonParser.getString("packageName");
    String className = jsonParser.getString("className");
    String methodName = jsonParser.getString("methodName");
    String param = jsonParser.getString("param");

    return request(className, methodName, param);
  }

  /**
   * Built-in methods are checked on methodName before className is looked at, so className "X"
   * with methodName "getOSName" still returns success true and "android".
   */
  public JSONObject request(String className, String methodName, String paramStr) throws JSONException {
    JSONObject resJson;

    // Check whether className and methodName is null
    if (className == null || className.equals("")) {
      resJson = new JSONObject();
      resJson.put("success", false);
      resJson.put("result", "failed:className is null.");

      return resJson;
    } else if (methodName == null || methodName.equals("")) {
      resJson = new JSONObject();
      resJson.put("success", false);
      resJson.put("result", "failed:methodName is null.");

      return resJson;
    }

    // These three built-ins match methodName ignoring case, whatever className was given.
    if (methodName.equalsIgnoreCase("getOSName")) {
      resJson = new JSONObject();
      resJson.put("success", true);
      resJson.put("result", "android");
      return resJson;
    } else if (methodName.equalsIgnoreCase("getPort")) {
      resJson = new JSONObject();
      resJson.put("success", true);
      resJson.put("result", server.myTcpPort);

      return resJson;
    } else if (methodName.equalsIgnoreCase("setExternalHttpAccessEnabled")) {
      // set the flag -- whether the external servers, that have loaded the widget, can access HyWAIBroker via HTTP or not
      JSONObject jsonObj = new JSONObject(paramStr);

      Boolean enable = jsonObj.getBoolean("enable");
      this.externalHttpAccessEnabled = enable;

      resJson = new JSONObject();
      resJson.put("success", true);
      return resJson;
    } else {
      try {
        // Most facades receive the WebView, while the media capture, NFC, file, Wifi and Bluetooth
        // facades get only methodName and paramStr.
        if (className.equalsIgnoreCase(AppLauncher)) {
          resJson = appLauncher.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(Contact)) {
          resJson = contact.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(Gallery)) {
          resJson = gallery.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(MediaCapture)) {
          resJson = mediaCapture.request(methodName, paramStr);
        } else if (className.equalsIgnoreCase(Messaging)) {
          resJson = messaging.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(Telephony)) {
          resJson = telephony.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(Calendar)) {
          resJson = calendar.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(UI)) {
          resJson = ui.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(Task)) {
          resJson = task.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(Sensor)) {
          resJson = sensor.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(SysInfo)) {
          resJson = sysInfo.request(webView, methodName, paramStr);
        } else if (className.equalsIgnoreCase(NFC)) {
          resJson = nfc.request(methodName, paramStr);
        } else if (className.equalsIgnoreCase(File)) {
          resJson = file.request(methodName, paramStr);
        } else if (className.equalsIgnoreCase(Wifi)) {
          resJson = wifi.request(methodName, paramStr);
        } else if (className.equalsIgnoreCase(Bluetooth)) {
          resJson = bluetooth.request(methodName, paramStr);
        } else {
          resJson = new JSONObject();
          resJson.put("success", false);
          resJson.put("result", "unknown manager");
          return resJson;
        }

        // A null facade result skips this return and falls through to the "No Response" failure
        // below.
        if (resJson != null)
          return resJson;
      } catch (Exception e) {
        // Any exception from a facade, checked or not, becomes success false with its message; a
        // null message makes put store no result key.
        resJson = new JSONObject();
        resJson.put("success", false);
        resJson.put("result", e.getMessage());
        return resJson;
      }
    }

    // Reached only when the chosen facade returned null.
    resJson = new JSONObject();
    resJson.put("success", false);
    resJson.put("result", "No Response");
    return resJson;
  }

  /**
   * Passes every activity result to the media capture facade without checking requestCode; no
   * other facade receives activity results from here.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mediaCapture.onCaptured(requestCode, resultCode, data);
  }
}
