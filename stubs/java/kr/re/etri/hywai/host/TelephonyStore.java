package kr.re.etri.hywai.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's SMS/MMS store and call log: one SQLite-backed provider for the
 * authorities sms, mms (with part and <id>/addr) and call_log, holding the columns the app
 * queries, seeded with a few messages and calls.
 */
public class TelephonyStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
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
		sms("01011112222", now - 3 * day, 1, "See you at noon", 1);
		sms("01033334444", now - 2 * day, 0, "The parcel has arrived", 1);
		sms("01011112222", now - day, 1, "On my way", 2);
		mms("01011112222", (now - 2 * day) / 1000, 1, "Photos", "From the trip", 1);
		mms("01055556666", (now - day) / 1000, 1, "Menu", "Lunch options", 2);
		call("01011112222", now - 3 * day, 1, 60);
		call("01033334444", now - 2 * day, 2, 120);
		call("01055556666", now - day, 3, 0);
		call("01011112222", now - day / 2, 1, 30);
		return true;
	}

	private void sms(String address, long date, int read, String body, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("date", date);
		v.put("read", read);
		v.put("body", body);
		v.put("type", type);
		db.insert("sms", null, v);
	}

	private void mms(String address, long date, int read, String subject, String text, int box) {
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put("read", read);
		v.put("msg_box", box);
		v.put("sub", subject);
		long id = db.insert("pdu", null, v);
		v = new ContentValues();
		v.put("msg_id", id);
		v.put("address", address);
		v.put("type", box == 1 ? 137 : 151);
		db.insert("addr", null, v);
		v = new ContentValues();
		v.put("mid", id);
		v.put("ct", "text/plain");
		v.put("text", text);
		db.insert("part", null, v);
	}

	private void call(String number, long date, int type, int duration) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("date", date);
		v.put("type", type);
		v.put("duration", duration);
		db.insert("calls", null, v);
	}

	/** The table a URI names, and the condition its path adds: {table, column, value}. */
	private static String[] route(Uri uri) {
		List<String> path = uri.getPathSegments();
		String authority = uri.getAuthority();
		if ("sms".equals(authority)) {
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

	private static String where(String[] route, String selection) {
		if (route.length == 1) {
			return selection;
		}
		String condition = route[1] + " = ?";
		return (selection == null) ? condition : "(" + selection + ") AND " + condition;
	}

	private static String[] args(String[] route, String[] selectionArgs) {
		if (route.length == 1) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		args.add(route[2]);
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] route = route(uri);
		return db.query(route[0], projection, where(route, selection), args(route, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(route(uri)[0], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] route = route(uri);
		return db.update(route[0], values, where(route, selection), args(route, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] route = route(uri);
		return db.delete(route[0], where(route, selection), args(route, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
