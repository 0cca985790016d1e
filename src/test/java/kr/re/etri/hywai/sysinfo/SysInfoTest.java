/*
 * Checks the system information manager: listing its aspects, reading named properties of each
 * aspect's components from the test device, and timed watches that call a page callback until they
 * are cleared. properties flattens one reply into a name-to-value map, and firstScript pumps the
 * main looper until a watch's first callback appears.
 */
package kr.re.etri.hywai.sysinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.HostWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class SysInfoTest extends AppTestBase {

	/**
	 * Asks for one aspect and component and keeps only the first component's properties; optString
	 * maps a property without a value to an empty string.
	 */
	private Map<String, String> properties(String aspect, String componentID, String... names) throws Exception {
		JSONObject filter = new JSONObject().put("name", aspect).put("componentID", componentID)
				.put("propertyNames", new JSONArray(names));
		JSONObject reply = post("SysInfoManager", "getComponents", filter.toString());
		assertTrue(reply.toString(), reply.getBoolean("success"));
		Map<String, String> values = new HashMap<String, String>();
		JSONArray properties = reply.getJSONArray("result").getJSONObject(0).getJSONArray("properties");
		for (int i = 0; i < properties.length(); i++) {
			values.put(properties.getJSONObject(i).getString("name"), properties.getJSONObject(i).optString("value"));
		}
		return values;
	}

	/** The first javascript: URL a watch loads, waited for up to 10 s of its timer. */
	private static String firstScript() throws Exception {
		// Each pass idles the main looper and sleeps 50 ms, about 200 passes within 10 s; if no
		// script has appeared by then, get(0) fails the test.
		long deadline = System.currentTimeMillis() + 10000;
		while (HostWebView.scripts.isEmpty() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return HostWebView.scripts.get(0);
	}

	@Test
	public void everyAspectAnswersItsComponents() throws Exception {
		JSONArray aspects = post("SysInfoManager", "getAllAspects", "").getJSONArray("result");
		// Nine aspects are listed, and each must answer using its own advertised property names.
		assertEquals(9, aspects.length());
		for (int i = 0; i < aspects.length(); i++) {
			JSONObject aspect = aspects.getJSONObject(i);
			JSONObject filter = new JSONObject().put("name", aspect.getString("name"))
					.put("propertyNames", aspect.getJSONArray("propertyNames"));
			JSONObject reply = post("SysInfoManager", "getComponents", filter.toString());
			assertTrue(reply.toString(), reply.getBoolean("success"));
		}
	}

	@Test
	public void componentsReadTheDevice() throws Exception {
		// Values come from the test device and are all strings, such as a signal strength of 19
		// and a battery level of 80.
		assertTrue(properties("os", "", "version").get("version").startsWith("Linux"));
		assertFalse(properties("memory", "", "total").get("total").isEmpty());
		assertEquals("HostTel", properties("cellular", "", "operator").get("operator"));
		assertEquals("19", properties("cellular", "", "strength").get("strength"));
		Map<String, String> wifi = properties("wifi", "", "network", "ssid");
		assertEquals("192.168.1.10", wifi.get("network"));
		// The SSID keeps its surrounding double quotes.
		assertEquals("\"HomeNet\"", wifi.get("ssid"));
		assertEquals("80", properties("battery", "", "level").get("level"));
		assertEquals("75", properties("storage", "primary", "usage").get("usage"));
		// An unknown property name is answered with "not supported." instead of failing the call.
		assertEquals("not supported.", properties("battery", "", "colour").get("colour"));
	}

	@Test
	public void storageWithoutExternalAnswersThePrimary() throws Exception {
		// With external storage unmounted, only the primary component is listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		JSONObject filter = new JSONObject().put("name", "storage").put("propertyNames", new JSONArray("[\"usage\"]"));
		JSONArray components = post("SysInfoManager", "getComponents", filter.toString()).getJSONArray("result");
		assertEquals(1, components.length());
		assertEquals("primary", components.getJSONObject(0).getString("id"));
	}

	@Test
	public void watchReportsUntilCleared() throws Exception {
		JSONObject watch = new JSONObject().put("watchID", "w1").put("aspectName", "battery").put("interval", 1000)
				.put("callback", "onBattery").put("propertyNames", new JSONArray("[\"level\"]"));
		assertTrue(post("SysInfoManager", "watchAspect", watch.toString()).getBoolean("success"));
		// The same watchID a second time is refused.
		assertFalse(post("SysInfoManager", "watchAspect", watch.toString()).getBoolean("success"));
		assertTrue(firstScript().startsWith("javascript:onBattery("));
		assertTrue(post("SysInfoManager", "clearWatch", "w1").getBoolean("success"));
		// Clearing the same id again fails because it no longer exists.
		assertEquals("failed:id does not exist.", post("SysInfoManager", "clearWatch", "w1").getString("result"));
		// Watching os is refused even with a fresh id.
		assertFalse(post("SysInfoManager", "watchAspect", watch.put("watchID", "w2").put("aspectName", "os").toString()).getBoolean("success"));
	}

	@Test
	public void watchHandsThePageQuotedValuesIntact() throws Exception {
		JSONObject watch = new JSONObject().put("watchID", "w3").put("aspectName", "wifi").put("interval", 1000)
				.put("callback", "onWifi").put("propertyNames", new JSONArray("[\"ssid\"]"));
		assertTrue(post("SysInfoManager", "watchAspect", watch.toString()).getBoolean("success"));
		String script = firstScript();
		assertTrue(post("SysInfoManager", "clearWatch", "w3").getBoolean("success"));
		// the page reads the callback's argument as a script string, then parses it as JSON
		String argument = new JSONArray("[" + script.substring("javascript:onWifi(".length(), script.length() - 1) + "]").getString(0);
		// The ssid must keep its quotes through both levels of escaping.
		assertEquals("\"HomeNet\"", new JSONArray(argument).getJSONObject(0).getString("ssid"));
	}
}
