/*
 * Exercises the app's WifiManager bridge against the Wi-Fi that Device sets up (HomeNet, RSSI
 * -55). It checks that disabling Wi-Fi hides the connection from both WifiManager and
 * SysInfoManager's wifi component, and that enabling it brings the connection back.
 */
package kr.re.etri.hywai.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class WifiTest extends AppTestBase {

	/**
	 * Every call through this helper must report success; on failure the whole reply becomes the
	 * assertion message.
	 */
	private JSONObject wifi(String method, String param) throws Exception {
		JSONObject reply = post("WifiManager", method, param);
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply;
	}

	@Test
	public void stateFollowsSetWifiEnabled() throws Exception {
		assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi("getWifiState", "").getInt("result"));
		wifi("setWifiEnabled", "false");
		assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi("getWifiState", "").getInt("result"));
		assertFalse(wifi("getConnectionInfo", "").getString("result").contains("HomeNet"));
		JSONObject aspect = new JSONObject("{\"name\":\"wifi\",\"propertyNames\":[\"status\",\"ssid\"]}");
		// While Wi-Fi is disabled, asking SysInfoManager for the wifi component's status and ssid
		// fails outright.
		assertFalse(post("SysInfoManager", "getComponents", aspect.toString()).getBoolean("success"));
		wifi("setWifiEnabled", "true");
		String info = wifi("getConnectionInfo", "").getString("result");
		// The re-enabled connection carries the SSID and the RSSI of -55 that Device.joinWifi
		// gives the connection info.
		assertTrue(info, info.contains("HomeNet") && info.contains("RSSI: -55"));
		assertTrue(post("SysInfoManager", "getComponents", aspect.toString()).toString().contains("HomeNet"));
	}

	@Test
	public void configuredNetworksAndConnection() throws Exception {
		// The configured network keeps the quotes Device.setUp stores in its SSID.
		assertEquals("\"HomeNet\"", wifi("getConfiguredNetworks", "").getJSONArray("result").getString(0));
		assertTrue(wifi("getConnectionInfo", "").getString("result").contains("HomeNet"));
		wifi("startScan", "");
	}

	@Test
	public void disconnectEndsTheConnection() throws Exception {
		// disconnect reports the literal string "success" as its result, not a boolean.
		assertEquals("success", wifi("disconnect", "").getString("result"));
		assertTrue(!wifi("getConnectionInfo", "").getString("result").contains("HomeNet"));
	}
}
