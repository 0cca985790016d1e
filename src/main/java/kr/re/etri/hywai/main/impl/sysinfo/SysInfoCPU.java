/*
 * Computes CPU usage as a percentage from the aggregate "cpu" line of /proc/stat, which it reads
 * through SysInfoManagerImpl.readSystemInfo with the cat binary. readCpuInfo returns the value
 * once as a "usage" Property and throws when that line is missing. Each watch runs
 * WatchCpuProperty on its own Timer, which calls watchCurrentStatus and hands the bare number as a
 * string to the filter's callback, with -1 on failure. monitors maps watch IDs to their Timers for
 * clearWatchCpu.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;
import kr.re.etri.hywai.sysinfo.WatchAspectFilter;

public class SysInfoCPU {
    private static final String TAG = SysInfoCPU.class.getSimpleName();
    HashMap<String, Timer> monitors = new HashMap<String, Timer>();

    public SysInfoCPU() {
    }

    public ArrayList<Component> readCpuInfo(String aspect, String componentID, ArrayList<String> propertyNames) throws Exception {
        // 1. array for properties (as result)
        ArrayList<Component> components = new ArrayList<Component>(1);
        Component component = new Component();
        component.id = "primary";
        component.name = aspect;
        component.properties = new ArrayList<Property>(propertyNames.size());
        /* 1) /proc/stat */
        String statInfo = SysInfoManagerImpl.readSystemInfo(new String[]{SysInfoConstants.SysConfig.cat, SysInfoConstants.SysConfig.stat});
        String cpuStat = "";
        // The first line starting with "cpu" is the aggregate line, which /proc/stat lists before
        // the per-core cpu0, cpu1 lines.
        String[] stats = statInfo.trim().split("\n");
        for (String stat : stats) {
            if (stat.startsWith("cpu")) {
                cpuStat = stat;
                break;
            }
        }
        if (cpuStat == null || cpuStat.equals("")) {
            throw new Exception("failed:cpu stat is invalid.");
        }

        // The fields after the label are user, nice, system, idle, iowait, irq and softirq jiffies
        // counted since boot, so the result is an average since boot. Example: "cpu 100 0 50 800
        // 50 0 0" gives user 100, system 50, total 1000, idle 800*100/1000 = 80, usage 20.
        String[] tokens = cpuStat.trim().split("[ ]+");
        long user = Long.parseLong(tokens[1]) + Long.parseLong(tokens[2]);
        long system = Long.parseLong(tokens[3]) + Long.parseLong(tokens[6]) + Long.parseLong(tokens[7]);
        long total = user + system + Long.parseLong(tokens[4]) + Long.parseLong(tokens[5]);
        // Integer division truncates the idle share, so 79.9% idle becomes 79 and usage 21; a
        // total of zero throws ArithmeticException.
        long idle = Long.parseLong(tokens[4]) * 100 / total;
        int usage = 100 - (int) idle;
        // Only "usage" names produce a Property; other names are dropped rather than marked "not
        // supported.", so the list can be shorter than propertyNames.
        for (String propertyName : propertyNames) {
            // every property value should be retrieved as string type.
            if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Cpu.usage)) {
                Property property = new Property();
                property.name = propertyName;
                property.value = String.valueOf(usage);
                component.properties.add(property);
            }
        }

        components.add(component);
        return components;
    }

    /**
     * A read failure is logged and leaves statInfo empty, so no cpu line is found and -1 is
     * returned. That read failure is not thrown into the Timer thread.
     */
    private int watchCurrentStatus() {
        String statInfo = "";
        try {
            statInfo = SysInfoManagerImpl.readSystemInfo(new String[]{SysInfoConstants.SysConfig.cat, SysInfoConstants.SysConfig.stat});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        String cpuStat = "";
        String[] stats = statInfo.trim().split("\n");
        for (String stat : stats) {
            if (stat.startsWith("cpu")) {
                cpuStat = stat;
                break;
            }
        }
        int usage = 0;
        if (cpuStat == null || cpuStat.equals("")) {
            Log.e(TAG, "failed:cpu stat is invalid.");
            usage = -1;
        } else {
            String[] tokens = cpuStat.trim().split("[ ]+");
            long user = Long.parseLong(tokens[1]) + Long.parseLong(tokens[2]);
            long system = Long.parseLong(tokens[3]) + Long.parseLong(tokens[6]) + Long.parseLong(tokens[7]);
            long total = user + system + Long.parseLong(tokens[4]) + Long.parseLong(tokens[5]);
            long idle = Long.parseLong(tokens[4]) * 100 / total;
            usage = 100 - (int) idle;
        }

        return usage;
    }

    /**
     * The first run comes after 3000 ms, then one run every interval ms; a duplicate ID replaces
     * the stored Timer in monitors.
     */
    public void watchCpuInfo(WatchAspectFilter watchAspectFilter) {
        Timer timer = new Timer();
        WatchCpuProperty watchCpuProperty = new WatchCpuProperty(watchAspectFilter);
        timer.scheduleAtFixedRate(watchCpuProperty, 3000, watchAspectFilter.interval);
        monitors.put(watchAspectFilter.watchID, timer);
    }

    public void clearWatchCpu(String id) {
        if (monitors.containsKey(id)) {
            Timer timer = monitors.get(id);
            timer.cancel();
            /* delete watch entry from map */
            monitors.remove(id);
        }
    }

    private class WatchCpuProperty extends TimerTask {
        WatchAspectFilter filter;

        public WatchCpuProperty(WatchAspectFilter filter) {
            this.filter = filter;
        }

        public void run() {
            // Usage stays 0 when "usage" is not among the names, so the callback still receives
            // "0" on every tick; a repeated name rereads /proc/stat once per repeat.
            int usage = 0;
            for (String s : filter.propertyNames) {
                if (s.equalsIgnoreCase(SysInfoConstants.Properties.Cpu.usage)) {
                    usage = watchCurrentStatus();
                }
            }
            filter.onPropertyChanged(String.valueOf(usage));
        }
    }
}
