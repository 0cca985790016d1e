/*
 * Holds the string keys and values the sysinfo classes share: aspect names, the field names of
 * aspect, filter, property, watch and component structures, and the property names each aspect
 * accepts. It also holds status strings for the network and the battery, and Linux paths for
 * reading system files. Readers compare property names with equalsIgnoreCase, so these values
 * match regardless of case. The battery and cellular watchers also use them as JSON keys in what
 * they send to callbacks.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

public class SysInfoConstants {
    // aspects
    public static final String aspect = "ascpect";
    /**
     * Equals the number of aspect name constants that follow, battery through wifi; adding or
     * removing an aspect means changing this count as well.
     */
    public static final int aspectCount = 9;
    public static final String battery = "battery";
    public static final String cellular = "cellular";
    public static final String cpu = "cpu";
    public static final String memory = "memory";
    public static final String device = "device";
    public static final String storage = "storage";
    public static final String display = "display";
    public static final String os = "os";
    public static final String wifi = "wifi";
    public static final String property = "property";

    // structure of aspect
    public static final class Aspect {
        public static final String name = "name";
        public static final String propertyNames = "propertyNames";
    }

    // structure of aspect filter
    public static final class AspectFilter {
        /**
         * The readers shown always answer with a component whose id is "primary", whatever
         * componentID they are given.
         */
        public static final String name = "name";
        public static final String componentID = "componentID";
        public static final String propertyNames = "propertyNames";
    }

    // structure of property
    public static final class Property {
        /**
         * This nested Property and the nested Component below share simple names with
         * kr.re.etri.hywai.sysinfo.Property and Component, which the reader classes import; in
         * those files the unqualified names mean the imported types.
         */
        public static final String name = "name";
        public static final String value = "value";
    }

    // structure of watch property
    public static final class WatchProperty {
        public static final String aspectName = "aspectName";
        /**
         * The watchers use WatchAspectFilter.interval as a fixed-rate Timer period in
         * milliseconds.
         */
        public static final String interval = "interval";
        public static final String propertyNames = "propertyNames";
        public static final String callback = "callback";
        public static final String componentID = "componentID";
        /**
         * The watchers store their Timer in monitors under the watch ID, and the clear methods
         * take the same ID to cancel it.
         */
        public static final String watchID = "watchID";
    }

    // structure of component
    public static final class Component {
        public static final String id = "id";
        public static final String name = "name";
        public static final String properties = "properties";
    }

    // aliases of component
    public static final class ComponentAlias {
        /**
         * Matches the literal "primary" that every reader shown writes into component.id.
         */
        public static final String primary = "primary";
        public static final String secondary = "secondary";
    }


    // common aspect properties
    public static final class Properties {
        // battery properties
        public static final class Battery {
            public static final String level = "level";
            public static final String status = "status";
            /**
             * readBatteryInfo has no branch for "time", so it answers this name with "not
             * supported.".
             */
            public static final String time = "time";
        }

        // cpu properties
        public static final class Cpu {
            /**
             * The same string as Memory.usage and Storage.usage; each aspect's names are only
             * matched inside its own reader, so the overlap causes no clash.
             */
            public static final String usage = "usage";
        }

        // memory properties
        public static final class Memory {
            public static final String usage = "usage";
            public static final String total = "total";
            public static final String free = "free";
        }

        // storage properties
        public static final class Storage {
            public static final String usage = "usage";
            public static final String total = "total";
            public static final String free = "free";
        }

        // display properties
        public static final class Display {
            /**
             * Display names map to DisplayMetrics widthPixels, heightPixels, xdpi, ydpi and
             * density in SysInfoDisplay.
             */
            public static final String width = "width";
            public static final String height = "height";
            public static final String dpiX = "dpiX";
            public static final String dpiY = "dpiY";
            public static final String density = "density";
        }

        // os properties
        public static final class OS {
            public static final String name = "name";
            public static final String vendor = "vendor";
            public static final String language = "language";
            public static final String version = "version";
        }

        // wifi properties
        public static final class Wifi {
            public static final String status = "status";
            public static final String network = "network";
            public static final String ssid = "ssid";
            public static final String strength = "strength";
        }

        // cellular properties
        public static final class Cellular {
            /**
             * Also used as the JSON key for status in the cellular watcher's output, as are the
             * other three names here.
             */
            public static final String status = "status";
            public static final String operator = "operator";
            public static final String strength = "strength";
            public static final String roaming = "roaming";
        }

        // device properties
        public static final class Device {
            /**
             * SysInfoDevice answers this name with android.os.Build.FINGERPRINT.
             */
            public static final String imei = "imei";
            public static final String model = "model";
            public static final String vendor = "vendor";
            public static final String version = "version";
        }
    }

    // network status
    public static final class NetworkStatus {
        /**
         * There is one string for each of the six NetworkInfo.State constants SysInfoCellular
         * checks.
         */
        public static final String connected = "connected";
        public static final String connecting = "connecting";
        public static final String disconnected = "disconnected";
        public static final String disconnecting = "disconnecting";
        public static final String suspended = "suspended";
        public static final String unknown = "unknown";
    }

    // battery status
    public static final class BatteryStatus {
        /**
         * Both battery readers map BatteryManager codes to these strings and use "N/A." for any
         * code outside them.
         */
        public static final String unknown = "unknown";
        public static final String charging = "charging";
        public static final String discharging = "discharging";
        public static final String full = "full";
        public static final String notcharging = "notcharging";
    }

    // system configuration for linux
    public static final class SysConfig {
        /**
         * Paths under /proc, each given with the cat binary below to
         * SysInfoManagerImpl.readSystemInfo, which reads the file itself.
         */
        public static final String meminfo = "/proc/meminfo";
        /**
         * SysInfoCPU reads this file and takes its first line that starts with "cpu".
         */
        public static final String stat = "/proc/stat";
        public static final String cpuinfo = "/proc/cpuinfo";
        public static final String version = "/proc/version";
        public static final String cat = "/system/bin/cat";
    }
}
