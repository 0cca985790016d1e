/*
 * Reports mobile-data state, operator name, roaming flag and signal strength for the "primary"
 * cellular component. readCellularInfo throws unless the TYPE_MOBILE network exists and is
 * connected, then fills one Property per requested name from NetworkInfo and TelephonyManager.
 * Signal strength is not measured here; it is read from SysInfoManagerImpl.defaultSignalStrength.
 * Watches run WatchCellularProperty on per-ID Timers: each tick, watchCurrentStatus refreshes
 * three static fields and run turns the requested ones into a JSON array string for the filter's
 * callback.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;
import kr.re.etri.hywai.sysinfo.WatchAspectFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysInfoCellular {
    private static final String TAG = SysInfoCellular.class.getSimpleName();
    /**
     * Static snapshot written by watchCurrentStatus and read by every WatchCellularProperty of any
     * instance. An empty string means the mobile network was missing or not connected at the last
     * tick.
     */
    private static String defaultStatus;
    private static String defaultRoaming;
    private static String defaultOperator;
    Context context;
    /**
     * Supplied by the caller and used only for the operator name and the roaming flag.
     */
    TelephonyManager telephonyManager;

    /**
     * Maps each watch ID to its Timer; watchCellularInfo fills it and clearWatchCellular empties
     * it.
     */
    HashMap<String, Timer> monitors = new HashMap<String, Timer>();

    public SysInfoCellular(Context context, TelephonyManager telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
    }

    public ArrayList<Component> readCellularInfo(String aspect, String componentID, ArrayList<String> propertyNames) throws Exception {
        // 1. array for properties (as result)
        ArrayList<Component> components = new ArrayList<Component>(1);
        Component component = new Component();
        component.id = "primary";
        component.name = aspect;
        component.properties = new ArrayList<Property>(propertyNames.size());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // devices without a mobile radio report no mobile network info
        if (networkInfo == null || networkInfo.isConnected() == false) {
            // The whole read fails here, so even a request for the operator name alone gets no
            // result while mobile data is not connected.
            throw new Exception("failed:connection failed.");
        }

        for (String propertyName : propertyNames) {
            Property property = new Property();
            property.name = propertyName;

            if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.operator)) {
                property.value = telephonyManager.getNetworkOperatorName();
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.roaming)) {
                // Roaming is reported as the string "true" or "false".
                property.value = String.valueOf(telephonyManager.isNetworkRoaming());
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.strength)) {
                // Uses whatever value SysInfoManagerImpl last stored; this class never updates it.
                property.value = String.valueOf(SysInfoManagerImpl.defaultSignalStrength);
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.status)) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    property.value = SysInfoConstants.NetworkStatus.connected;
                } else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                    property.value = SysInfoConstants.NetworkStatus.connecting;
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    property.value = SysInfoConstants.NetworkStatus.disconnected;
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                    property.value = SysInfoConstants.NetworkStatus.disconnecting;
                } else if (networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
                    property.value = SysInfoConstants.NetworkStatus.suspended;
                } else if (networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
                    property.value = SysInfoConstants.NetworkStatus.unknown;
                }
            } else {
                // Unknown names keep their slot with "not supported.", so the result lines up with
                // propertyNames.
                property.value = "not supported.";
            }

            component.properties.add(property);
        }
        components.add(component);
        return components;
    }

    /**
     * Unlike readCellularInfo, this never throws on a missing or disconnected link: all three
     * values stay "" and are still written, so watchers then receive empty strings.
     */
    private void watchCurrentStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        String status = "";
        String roaming = "";
        String operator = "";
        if (networkInfo != null && networkInfo.isConnected()) {
            operator = telephonyManager.getNetworkOperatorName();
            roaming = String.valueOf(telephonyManager.isNetworkRoaming());

            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = SysInfoConstants.NetworkStatus.connected;
            } else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                status = SysInfoConstants.NetworkStatus.connecting;
            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                status = SysInfoConstants.NetworkStatus.disconnected;
            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                status = SysInfoConstants.NetworkStatus.disconnecting;
            } else if (networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
                status = SysInfoConstants.NetworkStatus.suspended;
            } else if (networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
                status = SysInfoConstants.NetworkStatus.unknown;
            }
        }

        // All three statics end up holding this tick's values, overwriting what an earlier tick or
        // another instance stored.
        if (SysInfoCellular.defaultStatus != status) {
            SysInfoCellular.defaultStatus = status;
        }
        if (SysInfoCellular.defaultRoaming != roaming) {
            SysInfoCellular.defaultRoaming = roaming;
        }
        if (SysInfoCellular.defaultOperator != operator) {
            SysInfoCellular.defaultOperator = operator;
        }

    }

    /**
     * The first run comes after 3000 ms, then one run every interval ms at a fixed rate; a
     * duplicate ID replaces the stored Timer, so a later clear reaches only the newer one.
     */
    public void watchCellularInfo(WatchAspectFilter watchAspectFilter) {
        Timer timer = new Timer();
        WatchCellularProperty watchCellularProperty = new WatchCellularProperty(watchAspectFilter);
        timer.scheduleAtFixedRate(watchCellularProperty, 3000, watchAspectFilter.interval);
        monitors.put(watchAspectFilter.watchID, timer);
    }

    /**
     * Unknown IDs are ignored; cancelling stops all later ticks of that watch.
     */
    public void clearWatchCellular(String id) {
        if (monitors.containsKey(id)) {
            Timer timer = monitors.get(id);
            timer.cancel();
            /* delete watch entry from map */
            monitors.remove(id);
        }
    }

    private class WatchCellularProperty extends TimerTask {
        WatchAspectFilter filter;

        public WatchCellularProperty(WatchAspectFilter filter) {
            this.filter = filter;
        }

        public void run() {
            watchCurrentStatus();

            // Output order is always status, roaming, operator, strength, whatever the order of
            // the names. For example, ["strength","status"] while connected, with a stored
            // strength of 12, gives [{"status":"connected"},{"strength":12}].
            JSONArray jProperties = new JSONArray();
            JSONObject jStatus = null;
            JSONObject jRoaming = null;
            JSONObject jOperator = null;
            JSONObject jStrength = null;
            try {
                for (String propertyName : filter.propertyNames) {
                    if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.status)) {
                        String status = defaultStatus;
                        jStatus = new JSONObject();
                        jStatus.put(SysInfoConstants.Properties.Cellular.status, status);
                    } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.roaming)) {
                        String roaming = defaultRoaming;
                        jRoaming = new JSONObject();
                        jRoaming.put(SysInfoConstants.Properties.Cellular.roaming, roaming);
                    } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.operator)) {
                        String operator = defaultOperator;
                        jOperator = new JSONObject();
                        jOperator.put(SysInfoConstants.Properties.Cellular.operator, operator);
                    } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cellular.strength)) {
                        int strength = SysInfoManagerImpl.defaultSignalStrength;
                        jStrength = new JSONObject();
                        jStrength.put(SysInfoConstants.Properties.Cellular.strength, strength);
                    }
                }
                if (jStatus != null)
                    jProperties.put(jStatus);
                if (jRoaming != null)
                    jProperties.put(jRoaming);
                if (jOperator != null)
                    jProperties.put(jOperator);
                if (jStrength != null)
                    jProperties.put(jStrength);

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

            // Runs even after a JSONException, sending the objects added before it; with no
            // matching names it sends "[]".
            filter.onPropertyChanged(jProperties.toString());
        }
    }
}
