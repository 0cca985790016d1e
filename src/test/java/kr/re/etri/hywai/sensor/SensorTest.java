/*
 * Feeds sensor values and location fixes through Device and reads them back through the sensor
 * manager's get and watch calls. A get returns the latest value delivered; a watch turns each
 * later reading into a call of the page callback until it is cleared. Watch requests that lack an
 * id or callback, or reuse an id, are reported through the page's onException script.
 */
package kr.re.etri.hywai.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;

import java.util.List;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Device;
import kr.re.etri.hywai.host.Host;
import kr.re.etri.hywai.host.HostWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SensorTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Requires success and returns the result object, whose keys differ per reading.
	 */
	private JSONObject reading(String method) throws Exception {
		JSONObject reply = post("SensorManager", method, "");
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply.getJSONObject("result");
	}

	@Test
	public void readingsAnswerTheLastValueSent() throws Exception {
		// One value per sensor, all sent before any read; axis sensors take x, y and z in that
		// order.
		Device.sensor(app, Sensor.TYPE_ACCELEROMETER, 0.5f, 9.8f, 0.1f);
		Device.sensor(app, Sensor.TYPE_ORIENTATION, 90, 10, 5);
		Device.sensor(app, Sensor.TYPE_LIGHT, 320);
		Device.sensor(app, Sensor.TYPE_PROXIMITY, 3);
		Device.sensor(app, Sensor.TYPE_PRESSURE, 1013);
		Device.sensor(app, Sensor.TYPE_MAGNETIC_FIELD, 20, -5, 40);
		Device.sensor(app, Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
		Device.sensor(app, Sensor.TYPE_RELATIVE_HUMIDITY, 45);
		Device.location(app, 35.1, 129.0, 12);

		assertEquals(9.8, reading("getCurrentAcceleration").getDouble("y"), 0.01);
		assertEquals(90, reading("getCurrentOrientation").getDouble("x"), 0.01);
		assertEquals(320, reading("getLightLevel").getDouble("lux"), 0.01);
		JSONObject proximity = reading("getProximity");
		assertEquals(3, proximity.getDouble("distance"), 0.01);
		// The max of 5 is not among the values sent here.
		assertEquals(5, proximity.getDouble("max"), 0.01);
		assertEquals(1013, reading("getAtmosphericPressure").getDouble("hPa"), 0.01);
		assertEquals(-5, reading("getMagneticField").getDouble("y"), 0.01);
		assertEquals(21.5, reading("getTemperature").getDouble("celsius"), 0.01);
		assertEquals(45, reading("getHumidity").getDouble("humidity"), 0.01);
		// Nothing feeds sound in this test, and its reading is 0.
		assertEquals(0, reading("getSoundLevel").getDouble("decibel"), 0.01);
		JSONObject location = reading("getCurrentGeoLocation");
		assertEquals(35.1, location.getDouble("latitude"), 0.0001);
		assertEquals(12, location.getDouble("altitude"), 0.0001);
		// a later fix is a new reading too
		Thread.sleep(20);
		Host.idle();
		// The new fix is delivered through scriptsAfter, whose returned scripts are not used.
		scriptsAfter(() -> Device.location(app, 36.2, 127.5, 40));
		assertEquals(36.2, reading("getCurrentGeoLocation").getDouble("latitude"), 0.0001);
	}

	@Test
	public void watchesReportEachReadingUntilCleared() throws Exception {
		String[][] watches = {
				{ "Acceleration", "onAcc" }, { "Orientation", "onOri" }, { "GeoLocation", "onGeo" } };
		for (String[] watch : watches) {
			// Every watch uses id w; three types share it without a duplicate failure, so ids are
			// kept apart per type.
			JSONObject param = new JSONObject().put("id", "w").put("callback", watch[1]).put("onSuccess", "ok");
			assertTrue(post("SensorManager", "watch" + watch[0], param.toString()).getBoolean("success"));
		}
		assertTrue(scriptsAfter(() -> Device.sensor(app, Sensor.TYPE_ACCELEROMETER, 1, 2, 3)).get(0).startsWith("javascript:onAcc("));
		assertTrue(scriptsAfter(() -> Device.sensor(app, Sensor.TYPE_ORIENTATION, 1, 2, 3)).get(0).startsWith("javascript:onOri("));
		assertTrue(scriptsAfter(() -> Device.location(app, 1, 2, 3)).get(0).startsWith("javascript:onGeo("));

		for (String[] watch : watches) {
			// clearWatch takes the bare id, not JSON.
			post("SensorManager", "clearWatch" + watch[0], "w");
		}
		assertTrue(scriptsAfter(() -> Device.sensor(app, Sensor.TYPE_ACCELEROMETER, 1, 2, 3)).isEmpty());
		assertTrue(scriptsAfter(() -> Device.sensor(app, Sensor.TYPE_ORIENTATION, 1, 2, 3)).isEmpty());
		assertTrue(scriptsAfter(() -> Device.location(app, 1, 2, 3)).isEmpty());
	}

	@Test
	public void watchRules() throws Exception {
		// Cleared first, so the list holds only the four replies, in request order.
		HostWebView.scripts.clear();
		post("SensorManager", "watchAcceleration", "{\"callback\":\"f\",\"onException\":\"fail\"}");
		post("SensorManager", "watchOrientation", "{\"id\":\"a\",\"onException\":\"fail\"}");
		// The first geolocation watch with id a succeeds; the next one reusing a is reported as a
		// duplicate.
		post("SensorManager", "watchGeoLocation", "{\"id\":\"a\",\"callback\":\"f\",\"onSuccess\":\"ok\"}");
		post("SensorManager", "watchGeoLocation", "{\"id\":\"a\",\"callback\":\"f\",\"onException\":\"fail\"}");
		// Each outcome becomes a javascript: URL calling onSuccess or onException with the message
		// in single quotes.
		assertEquals(List.of("javascript:fail('failed:id is null.')", "javascript:fail('failed:callback is null.')",
				"javascript:ok('success:watched.')", "javascript:fail('failed:id is duplicate.')"), HostWebView.scripts);
	}
}
