/*
 * Tests the app's TelephonyManager bridge through post against the call log the host seeds:
 * filtering and counting call-log entries, and whether initCall starts a call activity.
 */
package kr.re.etri.hywai.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TelephonyTest extends AppTestBase {

	@Test
	public void callLogsAreFiltered() throws Exception {
		JSONArray received = post("TelephonyManager", "getCallLogs", "{\"folders\":\"1\"}").getJSONArray("result");
		assertEquals(2, received.length());
		assertEquals("01011112222", received.getJSONObject(0).getString("phoneNumber"));
		assertEquals(1, post("TelephonyManager", "getCallLogs", "{\"phoneNumber\":\"3333\"}").getJSONArray("result").length());
		assertEquals(2, post("TelephonyManager", "getCallLogs", "{\"duration\":\"60\"}").getJSONArray("result").length());
		assertFalse(post("TelephonyManager", "getCallLogs", "").getBoolean("success"));
	}

	@Test
	public void callLogCountsFollowTheFolders() throws Exception {
		JSONObject reply = post("TelephonyManager", "getCallLogCount", "[0,1,2,3]");
		// Counts come back in the order the folders were asked for. Folder 0's count of 4 equals 2
		// + 1 + 1, the other three folders together.
		assertEquals("[4,2,1,1]", reply.getJSONArray("result").toString());
		// An unknown folder gets -1 in its own slot rather than failing the whole reply.
		assertEquals(-1, post("TelephonyManager", "getCallLogCount", "[9]").getJSONArray("result").getInt(0));
	}

	@Test
	public void initCallStartsTheCall() throws Exception {
		assertTrue(post("TelephonyManager", "initCall", "0101234").getBoolean("success"));
		// answerStarted returns the activities started since its last call, oldest first, so index
		// 0 is the one initCall started.
		Intent call = Host.answerStarted(controller.get()).get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0101234", call.getDataString());
	}
}
