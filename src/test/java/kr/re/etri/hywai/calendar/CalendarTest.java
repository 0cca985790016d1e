/*
 * Exercises the calendar bridge. Events are built as JSON with string date parts, then added,
 * filtered by title, description, location and start-date range, updated with new attendees, and
 * deleted. The tests also read the stored duration column straight from the calendar content
 * provider to check repeating events. Calls that lack required fields must fail.
 */
package kr.re.etri.hywai.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CalendarTest extends AppTestBase {

	/**
	 * Every call made through this helper must succeed, and the reply text becomes the failure
	 * message.
	 */
	private JSONObject calendar(String method, String param) throws Exception {
		JSONObject reply = post("CalendarManager", method, param);
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply;
	}

	/**
	 * Builds a date in November 2026 with zero-padded two-digit day and hour strings; for example,
	 * day 10 and hour 9 give "10" and "09".
	 */
	private static JSONObject date(int day, int hour) throws Exception {
		return new JSONObject().put("year", "2026").put("month", "11").put("day", String.format("%02d", day))
				.put("hour", String.format("%02d", hour)).put("min", "00").put("sec", "00");
	}

	/**
	 * Each event lasts one hour, has its alarm one hour before the start, and has one attendee;
	 * hour 0 would give an alarm hour of "-1".
	 */
	private static JSONObject event(String title, int day, int hour) throws Exception {
		return new JSONObject().put("calendarID", "1").put("title", title).put("description", title + " notes")
				.put("eventLocation", "Room " + hour).put("startDate", date(day, hour)).put("endDate", date(day, hour + 1))
				.put("alarmTime", date(day, hour - 1)).put("attendees", new JSONArray()
						.put(new JSONObject().put("name", "Bob").put("email", "bob@example.org")));
	}

	/**
	 * Adds calendarID 1 to the passed filter, changing that object, because getEvents without a
	 * calendarID fails (see eventsNeedTheirFields).
	 */
	private JSONArray events(JSONObject filter) throws Exception {
		return calendar("getEvents", filter.put("calendarID", "1").toString()).getJSONArray("result");
	}

	@Test
	public void calendarsAreListed() throws Exception {
		assertEquals("Personal", calendar("getCalendars", "").getJSONArray("result").getJSONObject(0).getString("displayName"));
	}

	@Test
	public void addFilterUpdateAndDeleteEvents() throws Exception {
		calendar("addEvent", event("Standup", 10, 9).toString());
		calendar("addEvent", event("Review", 11, 15).toString());

		assertEquals(2, events(new JSONObject()).length());
		// The title filter matches part of a title: "Rev" finds Review.
		JSONObject review = events(new JSONObject().put("title", "Rev")).getJSONObject(0);
		assertEquals("bob@example.org", review.getJSONArray("attendees").getJSONObject(0).getString("email"));
		assertEquals(1, events(new JSONObject().put("eventLocation", "Room 9")).length());
		// The description filter "Standup" matches the stored description "Standup notes".
		assertEquals(1, events(new JSONObject().put("description", "Standup")).length());
		// 15:00 stays in the afternoon: a range from 14:00 to 16:00 holds it
		JSONObject afternoon = new JSONObject().put("from", date(11, 14)).put("to", date(11, 16));
		assertEquals("Review", events(new JSONObject().put("startDate", afternoon)).getJSONObject(0).getString("title"));

		// The update names the event by its id, and its new start at 16:00 replaces the old one.
		JSONObject changed = event("Design review", 11, 16).put("id", review.getString("id"));
		changed.getJSONArray("attendees").getJSONObject(0).put("name", "Carol").put("email", "carol@example.org");
		// The attendees are replaced as a list: the first is changed, a second is added, and both
		// come back in that order.
		changed.getJSONArray("attendees").put(new JSONObject().put("name", "Dan").put("email", "dan@example.org"));
		calendar("updateEvent", changed.toString());
		review = events(new JSONObject().put("title", "Design")).getJSONObject(0);
		assertEquals("carol@example.org", review.getJSONArray("attendees").getJSONObject(0).getString("email"));
		assertEquals("dan@example.org", review.getJSONArray("attendees").getJSONObject(1).getString("email"));

		// deleteEvent takes the bare id string as its parameter.
		calendar("deleteEvent", review.getString("id"));
		assertEquals(1, events(new JSONObject()).length());
		calendar("deleteAllEvents", "");
		assertEquals(0, events(new JSONObject()).length());
	}

	@Test
	public void repeatingEventKeepsItsDuration() throws Exception {
		calendar("addEvent", event("Weekly", 10, 9).put("recurrence", "2").toString());
		// P3600S is the one-hour span from 09:00 to 10:00, stored in seconds.
		assertEquals("P3600S", storedDuration());
		String id = events(new JSONObject()).getJSONObject(0).getString("id");
		calendar("updateEvent", event("Daily", 10, 8).put("endDate", date(10, 10)).put("recurrence", "1").put("id", id).toString());
		// After the update the event runs from 08:00 to 10:00, so the stored duration becomes 7200
		// seconds.
		assertEquals("P7200S", storedDuration());
		// Recurrence "0" means no repeat: the event is added with its end.
		calendar("addEvent", event("Once", 12, 9).put("recurrence", "0").toString());
	}

	/**
	 * Reads the duration from the first row of the events table, so the value is meaningful only
	 * while a single event exists; try-with-resources closes the cursor.
	 */
	private static String storedDuration() {
		try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.android.calendar/events"), new String[] { "duration" }, null, null, null)) {
			stored.moveToFirst();
			return stored.getString(0);
		}
	}

	@Test
	public void eventsNeedTheirFields() throws Exception {
		assertFalse(post("CalendarManager", "getEvents", "{}").getBoolean("success"));
		assertFalse(post("CalendarManager", "addEvent", "{\"calendarID\":\"1\",\"title\":\"x\"}").getBoolean("success"));
		assertFalse(post("CalendarManager", "deleteEvent", "").getBoolean("success"));
	}
}
