package kr.re.etri.hywai.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Stand-in for the phone's hardware around the sensors and system information: the eight
 * sensors, a GPS with a fix, a battery, storage figures, a connected Wi-Fi with a configured
 * network, and a mobile network with an operator and a signal strength. Readings and fixes
 * arrive from the start's "sensor" and "location" lines.
 */
public class Device {
	/** The sensor names a "sensor" line takes, and their types. */
	public static final Map<String, Integer> SENSORS = new LinkedHashMap<String, Integer>();
	static {
		SENSORS.put("accelerometer", Sensor.TYPE_ACCELEROMETER);
		SENSORS.put("orientation", Sensor.TYPE_ORIENTATION);
		SENSORS.put("light", Sensor.TYPE_LIGHT);
		SENSORS.put("proximity", Sensor.TYPE_PROXIMITY);
		SENSORS.put("pressure", Sensor.TYPE_PRESSURE);
		SENSORS.put("magnetic", Sensor.TYPE_MAGNETIC_FIELD);
		SENSORS.put("temperature", Sensor.TYPE_AMBIENT_TEMPERATURE);
		SENSORS.put("humidity", Sensor.TYPE_RELATIVE_HUMIDITY);
	}

	static void setUp(Context app) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS.values()) {
			Sensor sensor = ShadowSensor.newInstance(type);
			shadowOf(sensor).setMaximumRange(type == Sensor.TYPE_PROXIMITY ? 5 : 100);
			shadowOf(sensors).addSensor(sensor);
		}

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(37.5665, 126.978, 38));

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		// BatteryManager gives temperature in tenths of a degree Celsius, so 300 reads as 30.0 °C,
		// and voltage in millivolts. Level 80 of scale 100 is 80%.
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		app.sendStickyBroadcast(battery);

		// The figures are block counts (total, free, available), not bytes; Robolectric's shadow
		// multiplies them by its own fixed block size.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1000000, 1000000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 6000000, 6000000);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

		joinWifi(app);
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0A01A8C0;
		dhcp.gateway = 0x0101A8C0;
		dhcp.netmask = 0x00FFFFFF;
		shadowOf(wifiManager).setDhcpInfo(dhcp);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HomeNet\"";
		wifiManager.addNetwork(home);

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("HostTel");
	}

	/** Wi-Fi joins HomeNet, the configured network in range: its connection info and a connected Wi-Fi network. */
	static void joinWifi(Context app) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setRssi(-55);
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	/** The radio reports its signal strength to the listeners the app has registered. */
	static void reportSignal(Context app) {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the GSM part carries a reading, an RSSI of -75 dBm with bit error rate 0 and no
		// timing advance. Every other technology is left at its default, unavailable values.
		shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(-75, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
	}

	private static Location fix(double latitude, double longitude, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** A reading from the sensor of that type. */
	public static void sensor(Context app, int type, float... values) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/** A new GPS fix. */
	public static void location(Context app, double latitude, double longitude, double altitude) {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix(latitude, longitude, altitude));
	}
}
