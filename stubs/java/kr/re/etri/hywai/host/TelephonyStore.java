/*
 * Creates and seeds five tables and routes each URI by authority to a table, with a key column and
 * value where the path picks rows.
 */
package kr.re.etri.hywai.host;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's SMS/MMS store and call log: one SQLite-backed provider for the
 * authorities sms, mms (with part and <id>/addr) and call_log, holding the columns the app
 * queries, seeded with a few messages and calls.
 */
public class TelephonyStore extends SqlStore {

	@Override
	protected void create() {
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, person TEXT,"
				+ " date INTEGER, read INTEGER DEFAULT 0, body TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
				+ " read INTEGER DEFAULT 0, msg_box INTEGER, sub TEXT)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, text TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " type INTEGER, duration INTEGER)");
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		insert("sms", "address", "01011112222", "date", now - 3 * day, "read", 1, "body", "See you at noon", "type", 1);
		insert("sms", "address", "01033334444", "date", now - 2 * day, "read", 0, "body", "The parcel has arrived", "type", 1);
		insert("sms", "address", "01011112222", "date", now - day, "read", 1, "body", "On my way", "type", 2);
		mms("01011112222", (now - 2 * day) / 1000, "Photos", "From the trip", 1);
		mms("01055556666", (now - day) / 1000, "Menu", "Lunch options", 2);
		insert("calls", "number", "01011112222", "date", now - 3 * day, "type", 1, "duration", 60);
		insert("calls", "number", "01033334444", "date", now - 2 * day, "type", 2, "duration", 120);
		insert("calls", "number", "01055556666", "date", now - day, "type", 3, "duration", 0);
		insert("calls", "number", "01011112222", "date", now - day / 2, "type", 1, "duration", 30);
	}

	private void mms(String address, long date, String subject, String text, int box) {
		long id = insert("pdu", "date", date, "read", 1, "msg_box", box, "sub", subject);
		insert("addr", "msg_id", id, "address", address, "type", box == 1 ? 137 : 151);
		insert("part", "mid", id, "ct", "text/plain", "text", text);
	}

	@Override
	protected String[] route(Uri uri) {
		List<String> path = uri.getPathSegments();
		String authority = uri.getAuthority();
		if ("sms".equals(authority)) {
			// Any first segment counts as an _id here, whereas Android's provider reads a path
			// such as sms/inbox as the inbox folder.
			return path.isEmpty() ? new String[] { "sms" } : new String[] { "sms", "_id", path.get(0) };
		} else if ("mms".equals(authority)) {
			if (path.isEmpty()) {
				return new String[] { "pdu" };
			} else if (path.get(0).equals("part")) {
				return new String[] { "part" };
			} else if (path.size() > 1 && path.get(1).equals("addr")) {
				return new String[] { "addr", "msg_id", path.get(0) };
			}
			return new String[] { "pdu", "_id", path.get(0) };
		} else if ("call_log".equals(authority)) {
			return new String[] { "calls" };
		}
		throw new IllegalArgumentException("unknown uri " + uri);
	}
}
