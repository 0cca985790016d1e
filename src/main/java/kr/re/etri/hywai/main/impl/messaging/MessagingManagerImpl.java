/*
 * Takes JSON text from callers, checks it with parse, and then does one of three things: sends
 * through SmsManager, starts a share Intent for the messaging or mail app, or queries the SMS and
 * MMS content providers. Log reads share queryLogs, which builds a parameterised WHERE clause
 * through addCondition, addLike and addDateRange. MMS reads then run two more queries per row, for
 * the address and the text parts, and filter on those in Java. The constructor registers two
 * broadcast receivers that hold the SMS and MMS subscribers, and clearMessagingManager unregisters
 * them.
 */
package kr.re.etri.hywai.main.impl.messaging;

import static kr.re.etri.hywai.main.impl.messaging.MessagingConstants.MMS_CONTENT_URI;
import static kr.re.etri.hywai.main.impl.messaging.MessagingConstants.QUERYOPR_AND;
import static kr.re.etri.hywai.main.impl.messaging.MessagingConstants.SMS_CONTENT_URI;
import static kr.re.etri.hywai.main.impl.messaging.MessagingConstants.SORTORDER_DATEDESC;
import static kr.re.etri.hywai.main.impl.messaging.MessagingConstants.smsProjection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.re.etri.hywai.main.impl.messaging.MessagingConstants.DateFilter;
import kr.re.etri.hywai.main.impl.messaging.MessagingConstants.MessageType;
import kr.re.etri.hywai.main.impl.messaging.MessagingConstants.MMSLogFilter;
import kr.re.etri.hywai.main.impl.messaging.MessagingConstants.SMSLogFilter;
import kr.re.etri.hywai.messaging.EmailLog;
import kr.re.etri.hywai.messaging.EmailSubscriber;
import kr.re.etri.hywai.messaging.MMSLog;
import kr.re.etri.hywai.messaging.MMSSubscriber;
import kr.re.etri.hywai.messaging.MessagingManager;
import kr.re.etri.hywai.messaging.SMSLog;
import kr.re.etri.hywai.messaging.SMSSubscriber;
import kr.re.etri.hywai.util.HyWAICommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends SMS through SmsManager, hands MMS and e-mail to the messaging and mail apps, reads the
 * SMS and MMS stores, and reports incoming SMS and MMS to the subscribers.
 */
public class MessagingManagerImpl implements MessagingManager {
	private static final String TAG = MessagingManagerImpl.class.getSimpleName();
	/**
	 * The type value of the addr row that mmsAddress asks for when the message sits in the inbox
	 * folder.
	 */
	private static final String MMS_FROM_TYPE = "137";
	/**
	 * The type value of the addr row used for every folder other than the inbox.
	 */
	private static final String MMS_TO_TYPE = "151";

	private Context context;
	private OnIncomingSMSImpl onIncomingSMS;
	private OnIncomingMMSImpl onIncomingMMS;

	/**
	 * Both receivers are registered here, so each instance needs one clearMessagingManager call to
	 * unregister them. The MMS filter needs MMS_DATA_TYPE added because a broadcast Intent that
	 * carries a MIME type only matches a filter that lists that type.
	 */
	public MessagingManagerImpl(Context context) throws Exception {
		this.context = context;
		onIncomingSMS = new OnIncomingSMSImpl(context);
		onIncomingMMS = new OnIncomingMMSImpl(context);
		context.registerReceiver(onIncomingSMS,
				new IntentFilter(MessagingConstants.ACTION_SMS_RECEIVED), Context.RECEIVER_EXPORTED);
		IntentFilter mmsFilter = new IntentFilter(MessagingConstants.ACTION_MMS_RECEIVED);
		mmsFilter.addDataType(MessagingConstants.MMS_DATA_TYPE);
		context.registerReceiver(onIncomingMMS, mmsFilter, Context.RECEIVER_EXPORTED);
	}

	/**
	 * Expects {phoneNumbers: [...], body}. Blank entries are dropped by strings, so an array
	 * holding only empty strings fails the same way as a missing array. A missing body becomes "".
	 * Each number gets its own sendTextMessage call, with no sent or delivery intents.
	 */
	public void sendSMS(String data) throws Exception {
		JSONObject sms = parse(data, "sms");
		ArrayList<String> phoneNumbers = strings(sms.optJSONArray(MessagingConstants.SMS.phoneNumbers));
		if (phoneNumbers.isEmpty()) {
			throw new Exception("failed:phoneNumbers is null.");
		}
		String body = sms.optString(MessagingConstants.SMS.body);
		SmsManager smsManager = SmsManager.getDefault();
		for (String phoneNumber : phoneNumbers) {
			smsManager.sendTextMessage(phoneNumber, null, body, null, null);
		}
	}

	/**
	 * Sends nothing by itself: it starts the messaging app with the numbers joined by ';' in the
	 * address extra, the body and subject as extras, and any attachments as streams. For example,
	 * ["111", "222"] becomes "111;222".
	 */
	public void sendMMS(String data) throws Exception {
		JSONObject mms = parse(data, "mms");
		ArrayList<String> phoneNumbers = strings(mms.optJSONArray(MessagingConstants.MMS.phoneNumbers));
		if (phoneNumbers.isEmpty()) {
			throw new Exception("failed:phoneNumbers is null.");
		}
		Intent intent = sendIntent(mms.optJSONArray(MessagingConstants.MMS.attachments), "text/plain");
		intent.putExtra("address", String.join(";", phoneNumbers));
		intent.putExtra("sms_body", mms.optString(MessagingConstants.MMS.body));
		intent.putExtra("subject", mms.optString(MessagingConstants.MMS.subject));
		context.startActivity(intent);
	}

	/**
	 * Hands the message to a mail app with to, cc and bcc as string arrays. A missing cc or bcc
	 * becomes an empty array, not an absent extra. The default type message/rfc822 is replaced by
	 * an attachment's mimeType when one is given.
	 */
	public void sendEmail(String data) throws Exception {
		JSONObject email = parse(data, "email");
		ArrayList<String> to = strings(email.optJSONArray(MessagingConstants.Email.to));
		if (to.isEmpty()) {
			throw new Exception("failed:to is null.");
		}
		Intent intent = sendIntent(email.optJSONArray(MessagingConstants.Email.attachments), "message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[0]));
		intent.putExtra(Intent.EXTRA_CC, strings(email.optJSONArray(MessagingConstants.Email.cc)).toArray(new String[0]));
		intent.putExtra(Intent.EXTRA_BCC, strings(email.optJSONArray(MessagingConstants.Email.bcc)).toArray(new String[0]));
		intent.putExtra(Intent.EXTRA_SUBJECT, email.optString(MessagingConstants.Email.subject));
		intent.putExtra(Intent.EXTRA_TEXT, email.optString(MessagingConstants.Email.body));
		context.startActivity(intent);
	}

	/**
	 * ACTION_SEND, or ACTION_SEND_MULTIPLE for several attachments, each attachment an object
	 * {uri, mimeType} or a uri string.
	 */
	private Intent sendIntent(JSONArray attachments, String type) {
		// type starts as the caller's default and is overwritten by each object attachment's
		// mimeType, falling back to the current value when the key is absent. With one attachment
		// its own type therefore wins.
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; attachments != null && i < attachments.length(); i++) {
			JSONObject attachment = attachments.optJSONObject(i);
			if (attachment != null) {
				uris.add(Uri.parse(attachment.optString(MessagingConstants.Attachment.uri)));
				type = attachment.optString(MessagingConstants.Attachment.mimeType, type);
			} else {
				uris.add(Uri.parse(attachments.optString(i)));
			}
		}
		Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType(uris.size() > 1 ? "*/*" : type);
		if (uris.size() > 1) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else if (uris.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		// Needed when the context is not an Activity, because starting an activity from any other
		// Context requires a new task. An Activity context works with the flag as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Indexes 0 to 6 rely on the column order of smsProjection. A null body becomes "" so callers
	 * can use string methods on it.
	 */
	public ArrayList<SMSLog> getSMSLogs(String data) throws Exception {
		ArrayList<SMSLog> smsLogs = new ArrayList<SMSLog>();
		Cursor cursor = querySMS(data);
		while (cursor.moveToNext()) {
			SMSLog smsLog = new SMSLog();
			smsLog.id = cursor.getString(0);
			smsLog.phoneNumber = cursor.getString(1);
			smsLog.person = cursor.getString(2);
			smsLog.date = HyWAICommonUtil.getDate(0, cursor.getLong(3));
			smsLog.read = cursor.getString(4);
			smsLog.body = (cursor.getString(5) == null) ? "" : cursor.getString(5);
			smsLog.folder = cursor.getString(6);
			smsLogs.add(smsLog);
		}
		cursor.close();
		return smsLogs;
	}

	/**
	 * Runs the same filtered query as getSMSLogs and only counts the rows, so both agree for the
	 * same filter text.
	 */
	public int getSMSLogCount(String data) throws Exception {
		Cursor cursor = querySMS(data);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * SMS dates are already in milliseconds, hence unit 1. The folder filter maps to the type
	 * column. phoneNumber and body become LIKE conditions on address and body.
	 */
	private Cursor querySMS(String data) throws Exception {
		JSONObject filter = parse(data, "filter");
		return queryLogs(SMS_CONTENT_URI, smsProjection, filter, "type", 1,
				"address", filter.optString(SMSLogFilter.phoneNumber), "body", filter.optString(SMSLogFilter.body));
	}

	/**
	 * Queries a message store with the filter's folder, read and date conditions and the LIKE
	 * conditions given as column, value pairs; dateUnit divides epoch milliseconds into the
	 * store's unit.
	 */
	private Cursor queryLogs(Uri uri, String[] projection, JSONObject filter, String folderColumn, int dateUnit,
			String... likes) throws Exception {
		// Conditions are appended in a fixed order (folder, read, the LIKE pairs, then the dates).
		// whereArgs grows in the same order, which keeps each ? matched to its value.
		StringBuilder where = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();
		// A missing folder defaults to MessageType.ALL, which adds no condition. The key names
		// come from SMSLogFilter for both stores.
		int folder = filter.optInt(SMSLogFilter.folder, MessageType.ALL);
		if (folder != MessageType.ALL) {
			addCondition(where, whereArgs, folderColumn + " = ?", String.valueOf(folder));
		}
		// An absent read key gives "" from optString, which addCondition ignores.
		addCondition(where, whereArgs, "read = ?", filter.optString(SMSLogFilter.read));
		// likes must hold an even number of strings, each column followed by its value. An odd
		// count would index past the end of the array.
		for (int i = 0; i < likes.length; i += 2) {
			addLike(where, whereArgs, likes[i], likes[i + 1]);
		}
		addDateRange(where, whereArgs, filter, dateUnit);
		// With no conditions, both selection and arguments are null, so the whole store is
		// returned, newest first.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				where.length() > 0 ? where.toString() : null,
				where.length() > 0 ? whereArgs.toArray(new String[0]) : null, SORTORDER_DATEDESC);
		// A null cursor from the resolver becomes an Exception, so callers can loop over the
		// result without a null check.
		if (cursor == null) {
			throw new Exception("failed:cannot read " + uri + ".");
		}
		return cursor;
	}

	/**
	 * Only the subject can be filtered in SQL. The address and the text come from other tables, so
	 * the phoneNumber and body filters are applied after those lookups.
	 */
	public ArrayList<MMSLog> getMMSLogs(String data) throws Exception {
		JSONObject filter = parse(data, "filter");
		String phoneNumber = filter.optString(MMSLogFilter.phoneNumber);
		String body = filter.optString(MMSLogFilter.body);
		// the MMS store keeps its dates in seconds
		Cursor cursor = queryLogs(MMS_CONTENT_URI, new String[] { "_id", "date", "read", "msg_box", "sub" }, filter,
				"msg_box", 1000, "sub", filter.optString(MMSLogFilter.subject));
		ArrayList<MMSLog> mmsLogs = new ArrayList<MMSLog>();
		while (cursor.moveToNext()) {
			MMSLog mmsLog = new MMSLog();
			mmsLog.id = cursor.getString(0);
			// Seconds back to milliseconds for getDate; for example, 1000 becomes 1000000.
			mmsLog.date = HyWAICommonUtil.getDate(0, cursor.getLong(1) * 1000);
			mmsLog.read = cursor.getString(2);
			mmsLog.folder = cursor.getString(3);
			mmsLog.subject = cursor.getString(4);
			mmsLog.phoneNumber = mmsAddress(mmsLog.id, mmsLog.folder);
			mmsLog.body = mmsText(mmsLog.id);
			// An empty filter value matches every row, because contains("") is true. The phone
			// match is a case-sensitive substring test, while the body match ignores case.
			if (mmsLog.phoneNumber.contains(phoneNumber) && mmsLog.body.toLowerCase().contains(body.toLowerCase())) {
				mmsLogs.add(mmsLog);
			}
		}
		cursor.close();
		return mmsLogs;
	}

	/**
	 * Builds the full list and counts it, so it costs as much as getMMSLogs with the same filter.
	 */
	public int getMMSLogCount(String data) throws Exception {
		return getMMSLogs(data).size();
	}

	/** The sender of a received MMS, the recipient of any other. */
	private String mmsAddress(String id, String folder) {
		// The folder is compared as text with MessageType.INBOX, which decides whether the
		// sender's or a recipient's addr row is wanted.
		String type = String.valueOf(MessageType.INBOX).equals(folder) ? MMS_FROM_TYPE : MMS_TO_TYPE;
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(MMS_CONTENT_URI, id + "/addr"), new String[] { "address" },
				"type = ?", new String[] { type }, null);
		String address = "";
		if (cursor != null) {
			// Only the first matching addr row is taken, so a message with several recipients
			// reports one of them. No row, or a null address, gives "".
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				address = cursor.getString(0);
			}
			cursor.close();
		}
		return address;
	}

	/** The text parts of an MMS, joined. */
	private String mmsText(String id) {
		// Joins only the parts whose mid is this message and whose content type is text/plain, in
		// the provider's order and with no separator.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(MMS_CONTENT_URI, "part"), new String[] { "text" },
				"mid = ? AND ct = ?", new String[] { id, "text/plain" }, null);
		StringBuilder text = new StringBuilder();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getString(0) != null) {
					text.append(cursor.getString(0));
				}
			}
			cursor.close();
		}
		return text.toString();
	}

	/**
	 * The id is appended to the store's URI, so each call targets that single message.
	 */
	public void deleteSMSLog(String data) throws Exception {
		context.getContentResolver().delete(Uri.withAppendedPath(SMS_CONTENT_URI, logId(data)), null, null);
	}

	public void deleteMMSLog(String data) throws Exception {
		context.getContentResolver().delete(Uri.withAppendedPath(MMS_CONTENT_URI, logId(data)), null, null);
	}

	/**
	 * Expects {id: ...}. A missing or empty id throws before any delete runs.
	 */
	private String logId(String data) throws Exception {
		String id = parse(data, "log").optString("id");
		if (id.equals("")) {
			throw new Exception("failed:id is null.");
		}
		return id;
	}

	/**
	 * Any account whose name contains '@' is listed, whatever its account type.
	 */
	public ArrayList<String> getAvailableEmailAccounts() {
		ArrayList<String> accounts = new ArrayList<String>();
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (account.name.contains("@")) {
				accounts.add(account.name);
			}
		}
		return accounts;
	}

	/**
	 * The subscriber is held by the receiver built in the constructor, so it is notified only
	 * while that receiver stays registered.
	 */
	public void subscribeSMS(SMSSubscriber data) throws Exception {
		onIncomingSMS.subscribe(data);
	}

	public void unsubscribeSMS(String data) {
		onIncomingSMS.unsubscribe(data);
	}

	public void subscribeMMS(MMSSubscriber data) throws Exception {
		onIncomingMMS.subscribe(data);
	}

	public void unsubscribeMMS(String data) {
		onIncomingMMS.unsubscribe(data);
	}

	public ArrayList<EmailLog> getEmailLogs(String data) {
		return new ArrayList<EmailLog>();
	}

	public void deleteEmailLog(String data) {
	}

	public int getEmailLogCount(String data) {
		return 0;
	}

	public void subscribeEmail(EmailSubscriber data) {
	}

	public void unsubscribeEmail(String data) {
	}

	/**
	 * Call once per instance: Android throws IllegalArgumentException when unregistering a
	 * receiver that is no longer registered.
	 */
	public void clearMessagingManager() {
		context.unregisterReceiver(onIncomingSMS);
		context.unregisterReceiver(onIncomingMMS);
	}

	/**
	 * Null or empty text, and text that is not a JSON object, both become an Exception naming the
	 * expected object. For example, parse("", "sms") throws "failed:sms is null.".
	 */
	private static JSONObject parse(String data, String name) throws Exception {
		if (data == null || data.equals("")) {
			throw new Exception("failed:" + name + " is null.");
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			throw new Exception("failed:cannot parse " + name + ".");
		}
	}

	/**
	 * A null array gives an empty list, and empty strings are dropped, so ["a", "", "b"] gives [a,
	 * b]. Entries that are not strings are converted by optString.
	 */
	private static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (!array.optString(i).equals("")) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	/**
	 * Null or empty values add nothing. Otherwise the condition is joined with QUERYOPR_AND after
	 * any earlier one, and its value goes into whereArgs at the same position as its ?.
	 */
	private static void addCondition(StringBuilder where, ArrayList<String> whereArgs, String condition, String value) {
		if (value == null || value.equals("")) {
			return;
		}
		if (where.length() > 0) {
			where.append(QUERYOPR_AND);
		}
		where.append(condition);
		whereArgs.add(value);
	}

	private static void addLike(StringBuilder where, ArrayList<String> whereArgs, String column, String value) {
		// Wraps the value in % on both sides, so "abc" becomes "%abc%". An empty value stays
		// empty, so addCondition skips it.
		addCondition(where, whereArgs, column + " LIKE ?", value.equals("") ? "" : "%" + value + "%");
	}

	/**
	 * fromDate and toDate are objects of year, month, day, hour, min and sec; unit divides the
	 * epoch milliseconds into the store's unit.
	 */
	private static void addDateRange(StringBuilder where, ArrayList<String> whereArgs, JSONObject filter, int unit) throws Exception {
		// Each bound is optional, and both are inclusive. Integer division rounds down: with unit
		// 1000, a bound of 1234567890 ms becomes 1234567.
		JSONObject from = filter.optJSONObject(SMSLogFilter.fromDate);
		JSONObject to = filter.optJSONObject(SMSLogFilter.toDate);
		if (from != null) {
			addCondition(where, whereArgs, "date >= ?", String.valueOf(epochOf(from) / unit));
		}
		if (to != null) {
			addCondition(where, whereArgs, "date <= ?", String.valueOf(epochOf(to) / unit));
		}
	}

	private static long epochOf(JSONObject date) throws Exception {
		// Missing fields default to 0 through optInt. The zero-padded yyyyMMddHHmmss text is
		// parsed leniently in the default time zone, so out-of-range values such as month 0 roll
		// into the neighbouring unit instead of failing.
		String text = String.format("%04d%02d%02d%02d%02d%02d", date.optInt(DateFilter.year),
				date.optInt(DateFilter.month), date.optInt(DateFilter.day), date.optInt(DateFilter.hour),
				date.optInt(DateFilter.min), date.optInt(DateFilter.sec));
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(text).getTime();
		} catch (java.text.ParseException e) {
			throw new Exception("failed:cannot parse date.");
		}
	}
}
