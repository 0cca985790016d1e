/*
 * Reads the battery charge level and charging status from the sticky battery-changed broadcast,
 * either once on request or repeatedly on a timer. readBatteryInfo returns one "primary" Component
 * with a Property for each requested name. Each watch owns a Timer whose task first refreshes the
 * static level and status fields through watchCurrentStatus. It then sends the requested values to
 * the filter's callback as a JSON array string. The two static fields are shared by every instance
 * and every timer thread, and monitors maps each watch ID to its Timer so clearWatchBattery can
 * cancel it.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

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

public class SysInfoBattery {
    private static final String TAG = SysInfoBattery.class.getSimpleName();
    /**
     * Holds the last level read by either path. It starts at 0 and becomes -1 when the broadcast
     * has no level extra; being static, every instance sees the same value.
     */
    private static int primaryBatteryLevel = 0;
    /**
     * Only watchCurrentStatus sets this. readBatteryInfo maps the status locally and leaves this
     * field alone, so it stays null until a watch has run once.
     */
    private static String primaryBatteryStatus;
    Context context;

    /**
     * Maps each watch ID to the Timer driving that watch; watchBatteryInfo adds entries and
     * clearWatchBattery removes them.
     */
    HashMap<String, Timer> monitors = new HashMap<String, Timer>();

    public SysInfoBattery(Context context) {
        this.context = context;
    }

    public ArrayList<Component> readBatteryInfo(String aspect, String componentID, ArrayList<String> propertyNames) throws Exception {
        // 1. array for properties (as result)
        ArrayList<Component> components = new ArrayList<Component>(1);
        Component component = new Component();
        component.id = "primary";
        component.name = aspect;
        component.properties = new ArrayList<Property>(propertyNames.size());
        // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, so there is nothing to unregister later.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The raw EXTRA_LEVEL value is reported as it is; -1 means the extra was absent.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if (SysInfoBattery.primaryBatteryLevel != level) {
            SysInfoBattery.primaryBatteryLevel = level;
        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        for (String propertyName : propertyNames) {
            Property property = new Property();
            property.name = propertyName;
            // every property value should be retrieved as string type.
            if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Battery.level)) {
                property.value = String.valueOf(primaryBatteryLevel);
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Battery.status)) {
                // BatteryManager status codes map to the strings in
                // SysInfoConstants.BatteryStatus; -1 (missing extra) or any other code falls
                // through to "N/A.".
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        property.value = SysInfoConstants.BatteryStatus.unknown;
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        property.value = SysInfoConstants.BatteryStatus.charging;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        property.value = SysInfoConstants.BatteryStatus.discharging;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        property.value = SysInfoConstants.BatteryStatus.notcharging;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        property.value = SysInfoConstants.BatteryStatus.full;
                        break;
                    default:
                        property.value = "N/A.";
                }
            } else {
                property.value = "not supported.";
            }
            component.properties.add(property);
        }
        components.add(component);
        return components;
    }

    /**
     * Does the same read as readBatteryInfo but stores both the level and the mapped status in the
     * static fields for WatchBatteryProperty.run to pick up; it runs on the Timer's thread.
     */
    private void watchCurrentStatus() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if (SysInfoBattery.primaryBatteryLevel != level) {
            SysInfoBattery.primaryBatteryLevel = level;
        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                SysInfoBattery.primaryBatteryStatus = SysInfoConstants.BatteryStatus.unknown;
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                SysInfoBattery.primaryBatteryStatus = SysInfoConstants.BatteryStatus.charging;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                SysInfoBattery.primaryBatteryStatus = SysInfoConstants.BatteryStatus.discharging;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                SysInfoBattery.primaryBatteryStatus = SysInfoConstants.BatteryStatus.notcharging;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                SysInfoBattery.primaryBatteryStatus = SysInfoConstants.BatteryStatus.full;
                break;
            default:
                SysInfoBattery.primaryBatteryStatus = "N/A.";
                break;
        }
    }

    /**
     * The first run comes 3000 ms after scheduling, then one run every interval ms at a fixed
     * rate; Timer rejects an interval of zero or less with IllegalArgumentException. A second
     * watch under the same ID replaces the map entry, so a later clear cancels only the newer
     * Timer.
     */
    public void watchBatteryInfo(WatchAspectFilter watchAspectFilter) {
        Timer timer = new Timer();
        WatchBatteryProperty watchBatteryProperty = new WatchBatteryProperty(watchAspectFilter);
        timer.scheduleAtFixedRate(watchBatteryProperty, 3000, watchAspectFilter.interval);
        monitors.put(watchAspectFilter.watchID, timer);
    }

    /**
     * Unknown IDs are ignored; Timer.cancel lets a run already in progress finish but stops all
     * later ones.
     */
    public void clearWatchBattery(String id) {
        if (monitors.containsKey(id)) {
            Timer timer = monitors.get(id);
            timer.cancel();
            /* delete watch entry from map */
            monitors.remove(id);
        }
    }

    /**
     * One instance exists per watch; it refreshes the statics, then reports only the level and
     * status names the filter asks for.
     */
    private class WatchBatteryProperty extends TimerTask {
        WatchAspectFilter filter;

        public WatchBatteryProperty(WatchAspectFilter filter) {
            this.filter = filter;
        }

        public void run() {
            watchCurrentStatus();
            // onPropertyChanged
            JSONArray jProperties = new JSONArray();
            // For example, names ["status","level"] with level 85 while charging produce
            // [{"level":85},{"status":"charging"}]. Level always comes first whatever the request
            // order, and a name listed twice yields one object.
            JSONObject jLevel = null;
            JSONObject jStatus = null;
            try {
                for (String propertyName : filter.propertyNames) {
                    if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Battery.level)) {
                        int level = primaryBatteryLevel;
                        jLevel = new JSONObject();
                        jLevel.put(SysInfoConstants.Properties.Battery.level, level);
                    } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Battery.status)) {
                        String status = primaryBatteryStatus;
                        jStatus = new JSONObject();
                        jStatus.put(SysInfoConstants.Properties.Battery.status, status);
                    }
                }
                if (jLevel != null)
                    jProperties.put(jLevel);
                if (jStatus != null)
                    jProperties.put(jStatus);
            } catch (JSONException e) {
            }

            // The callback fires on every tick, even after a JSONException, with whatever was
            // added; it sends "[]" when no known name was requested.
            filter.onPropertyChanged(jProperties.toString());
        }
    }


}
