/*
 * Connects Android's sensor and location services to the project's SensorManager interface by
 * keeping the latest reading of each sensor in a mutable value object, which the getters return
 * directly. The constructor registers one SensorEventListener per hardware sensor, starts location
 * updates through setGeoLocation and starts a SoundMeter; clearSensorManager undoes all three,
 * after which the cached values stop changing. Each listener overwrites its cached object on every
 * event. Acceleration, orientation and location events also serialize the new values to JSON and
 * push that string to every watcher in the matching id-keyed map. Sound level is not cached; it is
 * sampled on each getSoundLevel call.
 */
package kr.re.etri.hywai.main.impl.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import kr.re.etri.hywai.sensor.Acceleration;
import kr.re.etri.hywai.sensor.AtmosphericPressure;
import kr.re.etri.hywai.sensor.GeoLocation;
import kr.re.etri.hywai.sensor.Humidity;
import kr.re.etri.hywai.sensor.LightLevel;
import kr.re.etri.hywai.sensor.MagneticField;
import kr.re.etri.hywai.sensor.Orientation;
import kr.re.etri.hywai.sensor.Proximity;
import kr.re.etri.hywai.sensor.SensorManager;
import kr.re.etri.hywai.sensor.SoundLevel;
import kr.re.etri.hywai.sensor.Temperature;
import kr.re.etri.hywai.sensor.WatchAcceleration;
import kr.re.etri.hywai.sensor.WatchGeoLocation;
import kr.re.etri.hywai.sensor.WatchOrientation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements LocationListener itself, so the same instance is the target of both
 * requestLocationUpdates and removeUpdates.
 */
public class SensorManagerImpl implements SensorManager, LocationListener {

    private static final String TAG = SensorManagerImpl.class.getSimpleName();

    /**
     * Used only in the constructor, to look up the sensor and location system services.
     */
    Context context;

    // Acceleration
    android.hardware.SensorManager sensorManager;
    /**
     * getCurrentAcceleration returns this object as it is, so callers share it and see later
     * writes from the listener.
     */
    Acceleration acceleration;
    Sensor accelerationSensor;
    AccelerationListener accelerationListener;

    /**
     * Keyed by each watcher's id. watchAcceleration rejects an id that is already present, and
     * AccelerationListener pushes to every value in the map.
     */
    HashMap<String, WatchAcceleration> watchAccelerations = new HashMap<String, WatchAcceleration>();

    // Orientation
    Orientation orientation;
    Sensor orientationSensor;
    OrientationListener orientationListener;
    HashMap<String, WatchOrientation> watchOrientations = new HashMap<String, WatchOrientation>();


    // GeoLocation
    GeoLocation geolocation;
    LocationManager locationManager;
    /**
     * Holds the last known fix that setGeoLocation found. onLocationChanged never updates it,
     * because its parameter of the same name shadows this field.
     */
    Location location;
    HashMap<String, WatchGeoLocation> watchGeoLocations = new HashMap<String, WatchGeoLocation>();

    // LightLevel
    LightLevel lightLevel;
    Sensor lightLevelSensor;
    LightLevelListener lightLevelListener;

    // Proximity
    Proximity proximity;
    Sensor proximitySensor;
    ProximityListener proximityListener;

    // AtmosphericPressure
    AtmosphericPressure atmosphericPressure;
    Sensor atmosphericPressureSensor;
    AtmosphericPressureListener atmosphericPressureListener;

    // Magnetic Field
    MagneticField mMagneticField;
    Sensor magneticFieldSensor;
    MagneticFieldListener magneticFieldListener;

    // Sound Level
    SoundLevel mSoundLevel;
    /**
     * Started in the constructor and stopped in clearSensorManager. getSoundLevel reads its
     * amplitude on demand rather than through a listener.
     */
    SoundMeter mSound;

    // Temperature
    Temperature mTemperature;
    Sensor mTemperatureSensor;
    TemperatureListener mTemperatureListener;

    // Humidity
    Humidity mHumidity;
    Sensor mHumiditySensor;
    HumidityListener mHumidityListener;


    public SensorManagerImpl(Context context) throws UnsupportedOperationException {

        this.context = context;

        // Acceleration
        sensorManager = (android.hardware.SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        acceleration = new Acceleration();
        accelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        accelerationListener = new AccelerationListener();
        // Every sensor in this constructor is registered at SENSOR_DELAY_NORMAL.
        sensorManager.registerListener(accelerationListener, accelerationSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // Orientation
        orientation = new Orientation();
        // For this sensor type, values[0..2] are azimuth, pitch and roll in degrees.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        orientationListener = new OrientationListener();
        sensorManager.registerListener(orientationListener, orientationSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // GeoLocation
        geolocation = new GeoLocation();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Must come after the locationManager assignment and the creation of geolocation, because
        // setGeoLocation uses both.
        setGeoLocation();
        // LightLevel
        lightLevel = new LightLevel();
        lightLevelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        lightLevelListener = new LightLevelListener();
        sensorManager.registerListener(lightLevelListener, lightLevelSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // Proximity
        proximity = new Proximity();
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        proximityListener = new ProximityListener();
        sensorManager.registerListener(proximityListener, proximitySensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // AtmosphericPressure
        atmosphericPressure = new AtmosphericPressure();
        atmosphericPressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        atmosphericPressureListener = new AtmosphericPressureListener();
        sensorManager.registerListener(atmosphericPressureListener, atmosphericPressureSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // Magnetic Field
        mMagneticField = new MagneticField();
        magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        magneticFieldListener = new MagneticFieldListener();
        sensorManager.registerListener(magneticFieldListener, magneticFieldSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // Sound Level
        mSoundLevel = new SoundLevel();
        mSound = new SoundMeter();
        // start is called once here; the only matching stop is in clearSensorManager.
        mSound.start();
        // Temperature
        mTemperature = new Temperature();
        // values[0] of this sensor type is in degrees Celsius.
        mTemperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        mTemperatureListener = new TemperatureListener();
        sensorManager.registerListener(mTemperatureListener, mTemperatureSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        // Humidity
        mHumidity = new Humidity();
        mHumiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        mHumidityListener = new HumidityListener();
        sensorManager.registerListener(mHumidityListener, mHumiditySensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregisters each of the eight sensor listeners, stops location updates to this instance and
     * stops the sound meter. Nothing resets the cached objects, so the getters keep returning the
     * last values seen.
     */
    @Override
    public void clearSensorManager() {
        sensorManager.unregisterListener(accelerationListener);
        sensorManager.unregisterListener(orientationListener);
        sensorManager.unregisterListener(lightLevelListener);
        sensorManager.unregisterListener(proximityListener);
        sensorManager.unregisterListener(atmosphericPressureListener);
        sensorManager.unregisterListener(magneticFieldListener);
        sensorManager.unregisterListener(mTemperatureListener);
        sensorManager.unregisterListener(mHumidityListener);

        locationManager.removeUpdates(this);
        mSound.stop();
    }

    /**
     * Returns the shared cached object, not a snapshot; its fields change only when an
     * accelerometer event writes them.
     */
    @Override
    public Acceleration getCurrentAcceleration() throws Exception {

        return acceleration;
    }


    /**
     * A second watcher with the same id throws and leaves the first one registered. Watchers get
     * no current value on registration; they receive only later accelerometer events.
     */
    @Override
    public void watchAcceleration(WatchAcceleration watchAcceleration) throws Exception {
        if (watchAccelerations.containsKey(watchAcceleration.id)) {
            throw new Exception("failed:id is duplicate.");
        }
        watchAccelerations.put(watchAcceleration.id, watchAcceleration);
    }

    /**
     * Ids that are not registered are ignored, so clearing the same id twice does nothing the
     * second time.
     */
    @Override
    public void clearWatchAcceleration(String id) {
        if (watchAccelerations.containsKey(id)) {
            watchAccelerations.remove(id);
        }
    }



    @Override
    public Orientation getCurrentOrientation() throws Exception {
        return orientation;
    }

    /**
     * Follows the same duplicate-id rule as watchAcceleration; OrientationListener feeds these
     * watchers.
     */
    @Override
    public void watchOrientation(WatchOrientation watchOrientation) throws Exception {
        if (watchOrientations.containsKey(watchOrientation.id)) {
            throw new Exception("failed:id is duplicate.");
        }
        watchOrientations.put(watchOrientation.id, watchOrientation);

    }

    @Override
    public void clearWatchOrientation(String id) {
        if (watchOrientations.containsKey(id)) {
            watchOrientations.remove(id);
        }
    }

    /**
     * LocationManager calls this for whichever provider setGeoLocation registered. It updates all
     * four cached fields, but the JSON sent to each watcher has only three numeric values, e.g.
     * {"altitude":10.5,"latitude":1.0,"longitude":2.0}. A JSONException, which put throws for NaN
     * or infinite doubles, is swallowed, and the watcher still gets whatever keys were put before
     * it.
     */
    @Override
    public void onLocationChanged(Location location) {
        geolocation.altitude = location.getAltitude();
        geolocation.latitude = location.getLatitude();
        geolocation.longitude = location.getLongitude();
        geolocation.accuracy = location.getAccuracy();

        for (WatchGeoLocation watcher : watchGeoLocations.values()) {
            JSONObject jLocation = new JSONObject();

            try {
                jLocation.put(SensorConstants.GeoLocation.altitude, location.getAltitude());
                jLocation.put(SensorConstants.GeoLocation.latitude, location.getLatitude());
                jLocation.put(SensorConstants.GeoLocation.longitude, location.getLongitude());
            } catch (JSONException ignore) {
            }
            watcher.onGeoLocationChanged(jLocation.toString());
        }
    }

    /**
     * Enabling or disabling a provider does not choose providers again; in this class
     * setGeoLocation runs only from the constructor.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Only logs the status. Any status other than the two unavailable codes is reported as
     * available.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        if (status == LocationProvider.OUT_OF_SERVICE) {
            Log.d(TAG, provider + " is OUT OF SERVICE");
        } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            Log.d(TAG, provider + " is TEMPORARILY_UNAVAILABLE");
        } else {
            Log.d(TAG, provider + " is Available");
        }
    }

    /**
     * accuracy is filled only by onLocationChanged or by a network last-known fix. A GPS
     * last-known fix in setGeoLocation leaves it unchanged.
     */
    @Override
    public GeoLocation getCurrentGeoLocation() throws Exception {
        return geolocation;
    }

    /**
     * Follows the same duplicate-id rule as the other watch methods; onLocationChanged feeds these
     * watchers.
     */
    @Override
    public void watchGeoLocation(WatchGeoLocation watchGeoLocation) throws Exception {
        if (watchGeoLocations.containsKey(watchGeoLocation.id))
            throw new Exception("failed:id is duplicate.");
        watchGeoLocations.put(watchGeoLocation.id, watchGeoLocation);
    }

    @Override
    public void clearWatchGeoLocation(String id) {
        if (watchGeoLocations.containsKey(id)) {
            watchGeoLocations.remove(id);
        }
    }

    /**
     * Requests GPS updates (minimum 10 ms, 0.01 m) and seeds geolocation from GPS's last known
     * fix. The network provider is requested only when location is still null afterwards. So if
     * GPS is enabled but has no cached fix, both providers end up calling onLocationChanged. When
     * GPS is disabled, the null check depends on the field's previous value, which is null on the
     * first call from the constructor.
     */
    public void setGeoLocation() {

        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // getProviders(true) returns only enabled providers, so the flags set below mean
        // "enabled", not just "present".
        List<String> providers = locationManager.getProviders(true);


        for (String provider : providers) {
            if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
                networkEnabled = true;
            else if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
                gpsEnabled = true;
        }
        // Prefer GPS; fall back to the network provider only when no GPS fix is available
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0.01F, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            geolocation.altitude = location.getAltitude();
            geolocation.latitude = location.getLatitude();
            geolocation.longitude = location.getLongitude();
        } else if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0.011F, this);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                geolocation.altitude = location.getAltitude();
                geolocation.latitude = location.getLatitude();
                geolocation.longitude = location.getLongitude();
                geolocation.accuracy = location.getAccuracy();
            }
        }
    }

    @Override
    public LightLevel getLightLevel() throws Exception {
        return lightLevel;
    }

    @Override
    public Proximity getProximity() throws Exception {
        return proximity;
    }

    @Override
    public AtmosphericPressure getAtmosphericPressure() throws Exception {
        return atmosphericPressure;
    }

    @Override
    public MagneticField getMagneticField() throws Exception {
        return mMagneticField;
    }

    /**
     * Unlike the other getters, this one samples mSound on every call and stores the result in the
     * shared mSoundLevel before returning it.
     */
    @Override
    public SoundLevel getSoundLevel() {
        Log.e(TAG, "[decibel] **************");
        mSoundLevel.decibel = mSound.getAmplitudeDecibel();
        return mSoundLevel;
    }

    @Override
    public Temperature getTemperature() {
        return mTemperature;
    }

    @Override
    public Humidity getHumidity() {
        return mHumidity;
    }

    /**
     * Accepts only accelerometer events with exactly three values. It writes the cached object
     * first, then sends each watcher JSON whose values are strings: x=0.5 becomes {"x":"0.5",...},
     * unlike the numeric geolocation payload.
     */
    private class AccelerationListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length == 3) {
                acceleration.x = event.values[0];
                acceleration.y = event.values[1];
                acceleration.z = event.values[2];

                for (WatchAcceleration watcher : watchAccelerations.values()) {
                    JSONObject jAcceleration = new JSONObject();

                    try {
                        jAcceleration.put(SensorConstants.Acceleration.x, Float.toString(event.values[0]));
                        jAcceleration.put(SensorConstants.Acceleration.y, Float.toString(event.values[1]));
                        jAcceleration.put(SensorConstants.Acceleration.z, Float.toString(event.values[2]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    watcher.onAccelerationChanged(jAcceleration.toString());
                }
            }

        }

        /**
         * All the listeners in this class ignore accuracy changes.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Mirrors AccelerationListener for orientation: the same three-value guard and the same
     * string-valued JSON, pushed to watchOrientations.
     */
    private class OrientationListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION && event.values.length == 3) {
                orientation.x = event.values[0];
                orientation.y = event.values[1];
                orientation.z = event.values[2];

                for (WatchOrientation watcher : watchOrientations.values()) {
                    JSONObject jOrientation = new JSONObject();

                    try {
                        jOrientation.put(SensorConstants.Orientation.x, Float.toString(event.values[0]));
                        jOrientation.put(SensorConstants.Orientation.y, Float.toString(event.values[1]));
                        jOrientation.put(SensorConstants.Orientation.z, Float.toString(event.values[2]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    watcher.onOrientationChanged(jOrientation.toString());
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Reads only values[0], in lux. No watchers exist for light, so consumers must poll
     * getLightLevel.
     */
    private class LightLevelListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lightLevel.lux = event.values[0];
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Some proximity sensors report only near or far, in which case distance is either 0 or the
     * maximum range.
     */
    private class ProximityListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                proximity.distance = event.values[0];
                proximity.min = 0; // min always 0cm
                proximity.max = event.sensor.getMaximumRange(); // [cm]
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * For this sensor type, values[0] is pressure in hPa.
     */
    private class AtmosphericPressureListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                atmosphericPressure.hPa = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Copies the three axes, in microtesla, into the shared object. No watchers exist for this
     * reading.
     */
    private class MagneticFieldListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticField.x = event.values[0];
                mMagneticField.y = event.values[1];
                mMagneticField.z = event.values[2];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    private class TemperatureListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                mTemperature.celsius = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * values[0] is relative humidity in percent.
     */
    private class HumidityListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
                mHumidity.humidity = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

}
