/*
 * Collects the string keys used to name each sensor reading's fields, with one nested holder class
 * per kind of reading, so code that builds or reads JSON payloads spells the keys the same way.
 * SensorManagerImpl uses the Acceleration, Orientation and GeoLocation keys when it serializes
 * readings for watchers.
 */
package kr.re.etri.hywai.main.impl.sensor;

public class SensorConstants {

    public static final class watcher {
        public static final String id = "id";
        public static final String callback = "callback";
    }
    /**
     * SensorManagerImpl puts only altitude, latitude and longitude into watcher payloads; accuracy
     * is set on the GeoLocation object but is not sent.
     */
    public static final class GeoLocation {
        public static final String altitude = "altitude";
        public static final String latitude = "latitude";
        public static final String longitude = "longitude";
        public static final String accuracy = "accuracy";
    }

    public static final class Acceleration {
        public static final String x = "x";
        public static final String y = "y";
        public static final String z = "z";
    }

    public static final class Orientation {
        public static final String x = "x";
        public static final String y = "y";
        public static final String z = "z";
    }

    public static final class LightLevel {
        public static final String lux = "lux";
    }

    /**
     * The manager sets min to 0 and max to the sensor's maximum range on every proximity event.
     */
    public static final class Proximity {
        public static final String distance = "distance";
        public static final String min = "min";
        public static final String max = "max";
    }

    public static final class AtmosphericPressure {
        public static final String hPa = "hPa";
    }

    public static final class MagneticField {
        public static final String x = "x";
        public static final String y = "y";
        public static final String z = "z";
    }

    /**
     * These values equal the provider names Android's LocationManager uses for GPS and network
     * location.
     */
    public static final class Provider {
        public static final String gps = "gps";
        public static final String network = "network";
    }

    public static final class SoundLevel {
        public static final String decibel = "decibel";
    }

    public static final class Temperature {
        public static final String celsius = "celsius";
    }

    public static final class Humidity {
        public static final String humidity = "humidity";
    }



}
