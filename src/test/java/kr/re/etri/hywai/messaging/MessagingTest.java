/*
 * Exercises the messaging manager through JSON posts: sending SMS, MMS and email, querying,
 * counting and deleting SMS and MMS logs, listing email accounts, and subscribing page callbacks
 * to incoming messages. The log tests rely on messages already present on the test device, so
 * counts such as three SMS or two MMS are the sizes of that data. Incoming messages are injected
 * with Radio, and scriptsAfter collects the javascript: URLs each one produces.
 */
package kr.re.etri.hywai.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;
import kr.re.etri.hywai.host.HostSmsManager;
import kr.re.etri.hywai.host.HostWebView;
import kr.re.etri.hywai.host.Radio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagingTest extends AppTestBase {

	private JSONObject messaging(String method, String param) throws Exception {
		return post("MessagingManager", method, param);
	}

	/**
	 * Fails the test, with the reply as its message, unless the call succeeded, then returns the
	 * result array.
	 */
	private JSONArray logs(String method, JSONObject filter) throws Exception {
		JSONObject reply = messaging(method, filter.toString());
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply.getJSONArray("result");
	}

	@Test
	public void sendSMSToEveryNumber() throws Exception {
		assertTrue(messaging("sendSMS", "{\"phoneNumbers\":[\"0101\",\"0102\"],\"body\":\"hello\"}").getBoolean("success"));
		// HostSmsManager.sent records one "number: body" entry per recipient, in the order given.
		assertEquals(List.of("0101: hello", "0102: hello"), HostSmsManager.sent);
		// the system keeps each sent message in the sent folder, beside the one there before
		String sentFolder = logs("getSMSLogs", new JSONObject().put("folder", 2)).toString();
		assertTrue(sentFolder, sentFolder.contains("\"phoneNumber\":\"0101\"") && sentFolder.contains("\"phoneNumber\":\"0102\""));
		// An empty recipient list is refused rather than treated as nothing to send.
		assertFalse(messaging("sendSMS", "{\"phoneNumbers\":[],\"body\":\"hello\"}").getBoolean("success"));
	}

	@Test
	public void sendMMSAndEmailStartTheApps() throws Exception {
		// MMS and email are not sent directly; each starts another app, so their intents are
		// checked in start order.
		assertTrue(messaging("sendMMS", "{\"phoneNumbers\":[\"0101\"],\"body\":\"look\",\"subject\":\"pic\","
				+ "\"attachments\":[{\"uri\":\"content://media/1\",\"mimeType\":\"image/png\"}]}").getBoolean("success"));
		assertTrue(messaging("sendEmail", "{\"to\":[\"a@example.org\"],\"subject\":\"hi\",\"body\":\"text\"}").getBoolean("success"));
		List<Intent> started = Host.answerStarted(controller.get());
		assertEquals(Intent.ACTION_SEND, started.get(0).getAction());
		// The MMS intent carries the number in the address extra and the attachment's mime type as
		// its type.
		assertEquals("0101", started.get(0).getStringExtra("address"));
		assertEquals("image/png", started.get(0).getType());
		assertEquals("a@example.org", started.get(1).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void smsLogsAreFilteredCountedAndDeleted() throws Exception {
		// With no filter all three stored SMS come back; folder 1 narrows them to two, and the
		// phoneNumber filter 1111 also matches two.
		assertEquals(3, logs("getSMSLogs", new JSONObject()).length());
		assertEquals(2, logs("getSMSLogs", new JSONObject().put("folder", 1)).length());
		assertEquals(2, logs("getSMSLogs", new JSONObject().put("phoneNumber", "1111")).length());
		// Filters combine: body parcel together with read 0 leaves one message, whose id is used
		// for the delete below.
		JSONArray parcel = logs("getSMSLogs", new JSONObject().put("body", "parcel").put("read", "0"));
		assertEquals(1, parcel.length());
		Calendar yesterday = Calendar.getInstance();
		// Subtracting 36 hours from, say, 10:00 gives 22:00 two calendar days earlier; the filter
		// then takes that instant's year, month, day and hour.
		yesterday.add(Calendar.HOUR_OF_DAY, -36);
		// Calendar.MONTH counts from 0, so 1 is added: a month reported as 2 is sent as 3.
		JSONObject from = new JSONObject().put("year", yesterday.get(Calendar.YEAR)).put("month", yesterday.get(Calendar.MONTH) + 1)
				.put("day", yesterday.get(Calendar.DAY_OF_MONTH)).put("hour", yesterday.get(Calendar.HOUR_OF_DAY));
		assertEquals("On my way", logs("getSMSLogs", new JSONObject().put("fromDate", from)).getJSONObject(0).getString("body"));

		// The count comes back as text with the SMSLogCount prefix, not as a number.
		assertEquals("SMSLogCount: 2", messaging("getSMSLogCount", "{\"folder\":1}").getString("result"));
		String id = parcel.getJSONObject(0).getString("id");
		// Deleting the parcel message drops folder 1's count from 2 to 1.
		assertTrue(messaging("deleteSMSLog", new JSONObject().put("id", id).toString()).getBoolean("success"));
		assertEquals("SMSLogCount: 1", messaging("getSMSLogCount", "{\"folder\":1}").getString("result"));
		assertFalse(messaging("deleteSMSLog", "{}").getBoolean("success"));
	}

	@Test
	public void mmsLogsAreFilteredCountedAndDeleted() throws Exception {
		JSONArray all = logs("getMMSLogs", new JSONObject());
		assertEquals(2, all.length());
		// Folder 1 holds one MMS; its sender and text are checked, and its id is reused for the
		// delete below.
		JSONObject received = logs("getMMSLogs", new JSONObject().put("folder", 1)).getJSONObject(0);
		assertEquals("01011112222", received.getString("phoneNumber"));
		assertEquals("From the trip", received.getString("body"));
		assertEquals("Menu", logs("getMMSLogs", new JSONObject().put("phoneNumber", "5555")).getJSONObject(0).getString("subject"));
		// Subject and body filters match part of the text, and body matching ignores case: TRIP
		// finds "From the trip".
		assertEquals(1, logs("getMMSLogs", new JSONObject().put("subject", "Pho")).length());
		assertEquals(0, logs("getMMSLogs", new JSONObject().put("body", "nothing like it")).length());
		assertEquals(1, logs("getMMSLogs", new JSONObject().put("body", "TRIP")).length());

		assertTrue(messaging("deleteMMSLog", new JSONObject().put("id", received.getString("id")).toString()).getBoolean("success"));
		assertEquals("MMSLogCount: 1", messaging("getMMSLogCount", "{}").getString("result"));
	}

	@Test
	public void emailAccountsAreListed() throws Exception {
		assertEquals("user@example.org", messaging("getAvailableEmailAccounts", "").getJSONArray("result").getString(0));
	}

	@Test
	public void incomingSMSReachesMatchingSubscribers() throws Exception {
		// One subscription matches on body text and the other on the sender's number; each names
		// its own page callback.
		assertTrue(messaging("subscribeSMS", "{\"id\":\"codes\",\"body\":\"code\",\"onIncoming\":\"onCode\"}").getBoolean("success"));
		assertTrue(messaging("subscribeSMS", "{\"id\":\"bob\",\"phoneNumber\":\"0109999\",\"onIncoming\":\"onBob\"}").getBoolean("success"));
		final android.content.Context app = RuntimeEnvironment.getApplication();

		// scriptsAfter returns only the scripts the action produced, so its size counts callbacks
		// for one message.
		List<String> calls = scriptsAfter(() -> Radio.receiveSms(app, "0101234", "your code is 42"));
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).startsWith("javascript:onCode("));
		assertTrue(calls.get(0).contains("your code is 42"));
		// The sender rule fires for "hi" even though the body lacks "code".
		assertEquals(1, scriptsAfter(() -> Radio.receiveSms(app, "0109999", "hi")).size());
		// "code " plus 135 characters makes a 140-character body, which must reach the callback
		// whole.
		String longText = "code " + "x".repeat(135);
		assertTrue(scriptsAfter(() -> Radio.receiveSms(app, "0101234", longText)).get(0).contains(longText));
		// A message matching neither rule produces no call.
		assertTrue(scriptsAfter(() -> Radio.receiveSms(app, "0101234", "hi")).isEmpty());

		// unsubscribeSMS takes the bare id, not JSON; after it, a body with "code" produces
		// nothing.
		assertTrue(messaging("unsubscribeSMS", "codes").getBoolean("success"));
		assertTrue(scriptsAfter(() -> Radio.receiveSms(app, "0101234", "code 7")).isEmpty());
	}

	@Test
	public void incomingMMSReachesMatchingSubscribers() throws Exception {
		assertTrue(messaging("subscribeMMS", "{\"id\":\"m\",\"phoneNumber\":\"0107777\",\"onIncoming\":\"onMms\"}").getBoolean("success"));
		final android.content.Context app = RuntimeEnvironment.getApplication();
		List<String> calls = scriptsAfter(() -> Radio.receiveMms(app, "0107777"));
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).contains("0107777"));
		// A sender without a subscription produces no call.
		assertTrue(scriptsAfter(() -> Radio.receiveMms(app, "0101111")).isEmpty());
	}

	@Test
	public void subscriptionRules() throws Exception {
		// A missing id and a missing callback each fail with their own reason.
		assertEquals("failed:id is null.", messaging("subscribeSMS", "{\"onIncoming\":\"f\"}").getString("result"));
		assertEquals("failed:callback is null.", messaging("subscribeMMS", "{\"id\":\"a\"}").getString("result"));
		assertTrue(messaging("subscribeSMS", "{\"id\":\"a\",\"onIncoming\":\"f\"}").getBoolean("success"));
		// Reusing id a fails as a duplicate, and a request with exclusive set to 1 is refused
		// here.
		assertEquals("failed:id is duplicated.", messaging("subscribeSMS", "{\"id\":\"a\",\"onIncoming\":\"f\"}").getString("result"));
		assertFalse(messaging("subscribeSMS", "{\"id\":\"b\",\"onIncoming\":\"f\",\"exclusive\":\"1\"}").getBoolean("success"));
	}
}
