package kr.re.etri.hywai.host;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's calendar store (authority com.android.calendar): calendars, events
 * (numeric dtstart and dtend), reminders, calendar_alerts and attendees, with one calendar to
 * start with.
 */
public class CalendarStore extends SqlStore {

	@Override
	protected void create() {
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
				+ " account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
				+ " description TEXT, eventLocation TEXT, eventStatus INTEGER, rrule TEXT, duration TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER DEFAULT 0,"
				+ " hasAttendeeData INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
				+ " method INTEGER, minutes INTEGER)");
		db.execSQL("CREATE TABLE calendar_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
				+ " begin INTEGER, end INTEGER, alarmTime INTEGER, minutes INTEGER, state INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
				+ " attendeeName TEXT, attendeeEmail TEXT)");
		insert("calendars", "calendar_displayName", "Personal", "account_name", "user@example.org",
				"account_type", "com.example.mail");
	}

	@Override
	protected String[] route(Uri uri) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		// Only these five tables are served. A URI the real calendar provider answers, such as its
		// instances table, throws IllegalArgumentException here.
		if (!List.of("calendars", "events", "reminders", "calendar_alerts", "attendees").contains(table)) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		return (path.size() > 1) ? new String[] { table, "_id", path.get(1) } : new String[] { table };
	}
}
