/*
 * Connects JSON strings from callers with the Android calendar content provider: it lists
 * calendars and events, and inserts, updates and deletes events along with their reminder, alert
 * and attendee rows. The constructor builds five content URIs, choosing the authority by SDK
 * level, and each public method sends its work through the context's content resolver to those
 * URIs. The add and update paths turn JSON date objects into epoch milliseconds with a local
 * java.util.Calendar. For repeating events they derive an RRULE with makeRrule and a duration with
 * makeDuration, write the event row, then touch the child rows keyed by that event's id. Failures
 * are rethrown as plain Exceptions whose message starts with "failed:".
 */
package kr.re.etri.hywai.main.impl.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import kr.re.etri.hywai.calendar.Attendee;
import kr.re.etri.hywai.calendar.Calendar;
import kr.re.etri.hywai.calendar.CalendarManager;
import kr.re.etri.hywai.calendar.Event;
import kr.re.etri.hywai.util.HyWAICommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CalendarManager backed by the system calendar provider; it holds no event state between calls,
 * only the context and the URIs built once in the constructor.
 */
public class CalendarManagerImpl implements CalendarManager {
	private static final String TAG = CalendarManagerImpl.class.getSimpleName();
	
	private Context context;
	
	/**
	 * Provider URIs set once by the constructor and read by every public method; all five share
	 * one authority.
	 */
	Uri CALENDARS_URI;
	Uri EVENT_URI;
	Uri REMINDER_URI;
	Uri ALERT_URI;
	Uri ATTENDEE_URI;
	public CalendarManagerImpl(Context context) {
		this.context = context;
		int os_version = Build.VERSION.SDK_INT;
		String content = "content"; 
		String calendar = "calendar";
		if (os_version > 6) {
			calendar = "com.android.calendar";
		}

        CALENDARS_URI = Uri.parse(String.format("%s://%s/calendars", content, calendar));
        EVENT_URI = Uri.parse(String.format("%s://%s/events", content, calendar));
        REMINDER_URI = Uri.parse(String.format("%s://%s/reminders", content, calendar));
        ALERT_URI = Uri.parse(String.format("%s://%s/calendar_alerts", content, calendar));
        ATTENDEE_URI = Uri.parse(String.format("%s://%s/attendees", content, calendar));
	}

	@Override
	public ArrayList<Calendar> getCalendars() throws Exception {
		ArrayList<Calendar> calendarList = null;
		Cursor cursor = null;
		Calendar calendar = null;
		try {
			Log.e(TAG, "CALENDAR URI: "+CALENDARS_URI.toString());
			cursor = context.getContentResolver().query(CALENDARS_URI, CalendarConstants.calendarProjection, null, null, null);
			if (cursor != null) {
				calendarList = new ArrayList<Calendar>(cursor.getCount());
				while (cursor.moveToNext()) {
					calendar = new Calendar();
					calendar.id = cursor.getString(0);
					calendar.displayName = cursor.getString(1);
					calendarList.add(calendar);
				}
			}
		} catch (Exception e) {
			throw new Exception("failed:"+e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return calendarList;
	}

	@Override
	public ArrayList<Event> getEvents(String eventFilter) throws Exception {
		ArrayList<Event> eventList = null;
		if (eventFilter == null || eventFilter.equals("")) {
			throw new Exception("failed:eventFilter is null.");
		}
		String calendarId = null;
		StringBuffer sbSelectionQuery;
		// values bound to the '?' placeholders, in the order they appear in the query
		ArrayList<String> selectionArgList = new ArrayList<String>();
        try {
            JSONObject oEventFilter = null;
            oEventFilter = new JSONObject(eventFilter);

            sbSelectionQuery = new StringBuffer();
            // optString gives "" for an absent key, so a filter without calendarID is rejected
            // here, before the loop starts.
            calendarId = oEventFilter.optString("calendarID");
            if (calendarId == null || calendarId.equals("")) {
                throw new Exception("failed:calendarId is null.");
            }
            Iterator<String> keys = oEventFilter.keys();
            String key, value;
            while (keys.hasNext()) {
            	key = keys.next();
            	// getString also returns the JSON text of a nested object, which is what lets the
            	// startDate value be parsed again as an object further down; numbers come back as
            	// their decimal text.
            	value = oEventFilter.getString(key);
                // Keys with empty values add nothing; keys the chain below does not recognise add
                // only the leading space and are in effect ignored.
                if (value == null || value.equals("")) {
                    continue;
                }
                // Every recognised clause ends with " AND ", so the last one leaves a dangling AND
                // that is trimmed after the loop. For {"calendarID":"3","title":"lunch"} the text
                // is roughly "calendar_id=? AND title LIKE ?", with arguments "3" and "%lunch%".
                sbSelectionQuery.append(" ");

                if (key.equalsIgnoreCase("calendarID")) {
                    sbSelectionQuery.append("calendar_id");
                    sbSelectionQuery.append("=?");
                    selectionArgList.add(value);
                    sbSelectionQuery.append(" ");
                    sbSelectionQuery.append(" AND ");
                } else if (key.equalsIgnoreCase("title")) {
                    sbSelectionQuery.append("title");
                    sbSelectionQuery.append(" LIKE ?");
                    // Wrapping in % makes this a substring match; a % or _ inside the value is
                    // read by LIKE as a wildcard too.
                    selectionArgList.add("%" + value + "%");
                    sbSelectionQuery.append(" ");
                    sbSelectionQuery.append(" AND ");
                } else if (key.equalsIgnoreCase("description")) {
                    sbSelectionQuery.append("description");
                    sbSelectionQuery.append(" LIKE ?");
                    selectionArgList.add("%" + value + "%");
                    sbSelectionQuery.append(" ");
                    sbSelectionQuery.append(" AND ");
                } else if (key.equalsIgnoreCase("eventLocation")) {
                    sbSelectionQuery.append("eventLocation");
                    sbSelectionQuery.append(" LIKE ?");
                    selectionArgList.add("%" + value + "%");
                    sbSelectionQuery.append(" ");
                    sbSelectionQuery.append(" AND ");
                } else if (key.equalsIgnoreCase("startDate")) {
                    // Both "from" and "to" must be present objects; getJSONObject throws
                    // otherwise, and that JSONException becomes a "failed:" message at the outer
                    // catch.
                    JSONObject oStartDate = new JSONObject(value);
                    JSONObject oFrom = oStartDate.getJSONObject("from");
                    JSONObject oTo = oStartDate.getJSONObject("to");
                    String fromDateTime = null, toDateTime = null;
                    // Plain string concatenation, so each part must already be zero-padded: a
                    // four-digit year and two digits for month, day, hour, minute and second give
                    // the 14 characters checked below. A month written as one digit gives 13
                    // characters, and that bound is skipped without an error.
                    fromDateTime = oFrom.optString("year") + oFrom.optString("month")
                            + oFrom.optString("day") + oFrom.optString("hour") + oFrom.optString("min") + oFrom.optString("sec");
                    toDateTime = oTo.optString("year") + oTo.optString("month")
                            + oTo.optString("day") + oTo.optString("hour") + oTo.optString("min") + oTo.optString("sec");
                    

                    if (fromDateTime != null && !fromDateTime.equals("") && fromDateTime.length() == "yyyyMMddHHmmss".length()) {
                    	long epochTime = 0;
                    	try {
                    		// Parsed in the default time zone into epoch milliseconds; the number
                    		// is written straight into the clause text rather than bound as an
                    		// argument.
                    		epochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(fromDateTime).getTime();
                    	} catch (ParseException e) {
                    		throw new Exception("failed:cannot get fromEpochTime.");
                    	}
                    	if (key.equalsIgnoreCase("startDate")) {
                    		sbSelectionQuery.append("dtstart");
                    	} else {
                    		sbSelectionQuery.append("dtend");
                    	}
                    	// Inclusive lower bound on the start time.
                    	sbSelectionQuery.append(" >= ");
                    	sbSelectionQuery.append(epochTime);
                    	sbSelectionQuery.append(" ");
                    	sbSelectionQuery.append(" AND ");
                    }

                    if (toDateTime != null && !toDateTime.equals("") && toDateTime.length() == "yyyyMMddHHmmss".length()) {
                    	long epochTime = 0;
                    	try {
                    		epochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(toDateTime).getTime();
                    	} catch (ParseException e) {
                    		throw new Exception("failed:cannot get fromEpochTime.");
                    	}
                    	if (key.equalsIgnoreCase("startDate")) {
                    		sbSelectionQuery.append("dtstart");
                    	} else {
                    		sbSelectionQuery.append("dtend");
                    	}
                    	// Inclusive upper bound on the start time.
                    	sbSelectionQuery.append(" <= ");
                    	sbSelectionQuery.append(epochTime);
                    	sbSelectionQuery.append(" ");
                    	sbSelectionQuery.append(" AND ");
                    }


                }
            }
        } catch (JSONException e) {
            throw new Exception("failed:" + e.getMessage());
        }
        // Trimming first makes the final "AND" the very end of the text, so removing its three
        // characters leaves a valid clause.
        String where = sbSelectionQuery.toString().trim();
        if (where.endsWith("AND")) {
        	int len = "AND".length();
        	where = where.substring(0, where.length() - len);
        }
        Log.e(TAG, "WHERE QUERY: "+where);
        // The arguments go to the provider in the same order their placeholders were appended.
        String[] selectionArgs = selectionArgList.isEmpty() ? null : selectionArgList.toArray(new String[0]);
        String orderBy = " _id desc";
		Cursor eventCursor = null;
		Cursor alertCursor = null;
		Cursor attendeesCursor = null;
		Event event = null;
		Attendee attendee = null;
		try {
			// An empty clause is sent as null, which the resolver reads as no selection.
			eventCursor = context.getContentResolver().query(EVENT_URI, CalendarConstants.eventProjection, (where != null && !where.equals("")) ? where : null, selectionArgs, orderBy);
			if (eventCursor != null) {
				// eventProjection is read by position: 0 id, 1 title, 2 description, 3 location, 4
				// start, 5 end, 6 alarm flag, 7 attendee flag.
				eventList = new ArrayList<Event>(eventCursor.getCount());
				String sysDate = null;
				while (eventCursor.moveToNext()) {
					event = new Event();
					// calendarID comes from the filter rather than the row; the clause already
					// limits rows to that calendar.
					event.calendarID = calendarId;
					event.id = eventCursor.getString(0);
					event.title = eventCursor.getString(1);
					event.description = eventCursor.getString(2);
					event.eventLocation = eventCursor.getString(3);

					// Start and end are stored as epoch milliseconds in text form and passed
					// through HyWAICommonUtil.getDate; a null or empty value leaves the field
					// unset, while non-numeric text throws and aborts the whole query through the
					// outer catch.
					sysDate = eventCursor.getString(4); 
					if (sysDate != null && !sysDate.equals("")) {
						event.startDate = HyWAICommonUtil.getDate(0, Long.parseLong(sysDate));
					}
					sysDate = eventCursor.getString(5); 
					if (sysDate != null && !sysDate.equals("")) {
						event.endDate = HyWAICommonUtil.getDate(0, Long.parseLong(sysDate));
					}

					boolean hasAlarm = false, hasAttendeedata = false;
					hasAlarm = eventCursor.getInt(6) == 1 ? true : false;
					hasAttendeedata = eventCursor.getInt(7) == 1 ? true : false;

					if (hasAlarm) {
			        	// Only the first alert row is used. hasAlarm is set to "true" only when
			        	// that row carries a non-empty time; an error in this lookup is printed
			        	// and the event is still added.
			        	alertCursor = context.getContentResolver().query(ALERT_URI, CalendarConstants.alarmProjection, "event_id=?", new String[]{event.id}, null);
				        try {
				            if (alertCursor != null && alertCursor.getCount() > 0) {
				                alertCursor.moveToFirst();

    							sysDate = alertCursor.getString(0); 
    							if (sysDate != null && !sysDate.equals("")) {
    								event.alarmTime = HyWAICommonUtil.getDate(0, Long.parseLong(sysDate));
    								event.hasAlarm = String.valueOf(true);
    							}
				            }
				            alertCursor.close();
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
					}

					if (hasAttendeedata) {
			        	// All attendee rows are copied. hasAttendeeData becomes "true" whenever a
			        	// cursor came back, even with zero rows; errors here are printed and the
			        	// event is still added.
			        	attendeesCursor = context.getContentResolver().query(ATTENDEE_URI, CalendarConstants.attendeeProjection, "event_id=?", new String[]{event.id}, null);
				        try {
				            if (attendeesCursor != null) {
				            	event.attendees = new ArrayList<Attendee>(attendeesCursor.getCount());
				                while (attendeesCursor.moveToNext()) {
				                	attendee = new Attendee();
				                	attendee.name = attendeesCursor.getString(0);
				                	attendee.email = attendeesCursor.getString(1);
				                	event.attendees.add(attendee);
				                }
								event.hasAttendeeData = String.valueOf(true);
				            }
				            attendeesCursor.close();
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
					eventList.add(event);
				}
				eventCursor.close();
			}
		} catch (Exception e) {
			throw new Exception("failed:"+e.getMessage());
		}
		return eventList;
	}



	@Override
	public void addEvent(String eventArg) throws Exception {
		if (eventArg == null || eventArg.equals("")) {
			throw new Exception("failed:event is null.");
		}

        JSONObject oEvent = null;
        Event event = new Event();
        ArrayList<Attendee> attendeeList = null;
        ContentValues cv = new ContentValues();
        String rRule = "";
        long alarmTime = 0;
        long fromTime = 0;
        long toTime = 0;
        String duration = null;
        try {
            oEvent = new JSONObject(eventArg);
            // One Calendar instance serves all three dates; only the six named fields are set each
            // time, so any other field keeps the value getInstance gave it.
            java.util.Calendar cal= java.util.Calendar.getInstance();

            event.calendarID = oEvent.optString("calendarID"); // 캘린더 아이디
            if (event.calendarID.equals("")) {
            	throw new Exception("calendarId is null.");
            }
            event.title = oEvent.optString("title"); // 일정의 제목
            event.description = oEvent.optString("description"); // 일정에 대한 설명
            event.eventLocation = oEvent.optString("eventLocation"); // 일정의 위치
            event.eventStatus = oEvent.optString("eventStatus"); // 일정의 상태

            JSONObject oDate = oEvent.getJSONObject("startDate");
			cal.set(java.util.Calendar.YEAR, Integer.parseInt(oDate.getString("year")));
			// The JSON month is 1-based and Calendar.MONTH is 0-based, so "12" is stored as 11.
			cal.set(java.util.Calendar.MONTH, Integer.parseInt(oDate.getString("month")) - 1);
			cal.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(oDate.getString("day")));
			cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(oDate.getString("hour")));
			cal.set(java.util.Calendar.MINUTE, Integer.parseInt(oDate.getString("min")));
			cal.set(java.util.Calendar.SECOND, Integer.parseInt(oDate.getString("sec")));
            event.startDate = Long.toString(cal.getTimeInMillis());

            event.recurrence = oEvent.optString("recurrence");
            // Captured before the instance is reused for the end date; makeRrule takes its weekday
            // and day of month from this start.
            fromTime = cal.getTimeInMillis();
            // No recurrence leaves rRule as ""; code "0" makes it null. A non-numeric code throws
            // and ends up in the "failed:" catch.
            if (!event.recurrence.equals("")) {
            	rRule = makeRrule(event.recurrence, fromTime);
            }
            oDate = oEvent.getJSONObject("endDate");
			cal.set(java.util.Calendar.YEAR, Integer.parseInt(oDate.getString("year")));
			cal.set(java.util.Calendar.MONTH, Integer.parseInt(oDate.getString("month")) - 1);
			cal.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(oDate.getString("day")));
			cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(oDate.getString("hour")));
			cal.set(java.util.Calendar.MINUTE, Integer.parseInt(oDate.getString("min")));
			cal.set(java.util.Calendar.SECOND, Integer.parseInt(oDate.getString("sec")));
			toTime = cal.getTimeInMillis();
            event.endDate = Long.toString(cal.getTimeInMillis());

            oDate = oEvent.getJSONObject("alarmTime");
			cal.set(java.util.Calendar.YEAR, Integer.parseInt(oDate.getString("year")));
			cal.set(java.util.Calendar.MONTH, Integer.parseInt(oDate.getString("month")) - 1);
			cal.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(oDate.getString("day")));
			cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(oDate.getString("hour")));
			cal.set(java.util.Calendar.MINUTE, Integer.parseInt(oDate.getString("min")));
			cal.set(java.util.Calendar.SECOND, Integer.parseInt(oDate.getString("sec")));
			alarmTime= cal.getTimeInMillis(); 
            event.alarmTime = Long.toString(cal.getTimeInMillis());

            JSONArray oAttendees = oEvent.getJSONArray("attendees");
            // An empty array leaves attendeeList null, so neither the flag nor any attendee rows
            // are written.
            if (oAttendees.length() > 0) {
            	attendeeList = new ArrayList<Attendee>(oAttendees.length());
                for (int ix = 0; ix < oAttendees.length(); ix++) {
                    JSONObject oAttendee = oAttendees.getJSONObject(ix);
                    Attendee attendee = new Attendee();
                    attendee.name = oAttendee.optString("name");
                    attendee.email = oAttendee.optString("email");
                    attendeeList.add(attendee);
                }
            }

            if (fromTime != 0 && toTime != 0) {
            	// Start to end in whole seconds: an event from 10:00:00 to 11:30:00 gives 5400 and
            	// "P5400S". The value is stored only when a recurrence rule exists.
            	duration = makeDuration(fromTime, toTime);
            }
        } catch (Exception e) {
            // Any missing key, non-numeric date field or bad recurrence code lands here before the
            // provider is touched.
            throw new Exception("failed:" + e.getMessage());
        }

		cv.put("calendar_id", event.calendarID); // 캘린더 아이디, Events.CALENDAR_ID, Query parameter
		cv.put("title", event.title); // 일정의 제목, Events.TITLE
		cv.put("description", event.description); // 일정에 대한 설명, Events.DESCRIPTION
		cv.put("eventLocation", event.eventLocation); // 일정의 위치, Events.EVENT_LOCATION
		cv.put("eventStatus", event.eventStatus); // 일정의 상태, Events.STATUS
		cv.put("rrule", rRule); // 반복에 관한 것, Events.RRULE
		cv.put("dtstart", event.startDate); // 일정의 시작 날짜, Events.DTSTART
		// A repeating event is stored with its duration in place of an end, as the calendar needs.
		if (TextUtils.isEmpty(rRule)) {
			cv.put("dtend", event.endDate); // 일정의 끝나는 날짜, Events.DTEND
		} else {
			cv.put("duration", duration); // Events.DURATION
		}
		// The stored zone is the default one, the same zone Calendar.getInstance used to turn the
		// JSON fields into milliseconds.
		if (Build.VERSION.SDK_INT >= 14) {
			cv.put("eventTimezone", TimeZone.getDefault().getID()); // 일정의 timezone, Events.EVENT_TIMEZONE
		}
        // The flag is written only when set; otherwise the column is left out of the insert.
        if (alarmTime > 0) {
            cv.put("hasAlarm", 1);
        }
        if (attendeeList != null && attendeeList.size() > 0) {
        	cv.put("hasAttendeeData", 1);
        }
        try {
			// The returned URI ends with the new row's id, which keys every child row below; a
			// null URI skips the child rows without raising an error.
			Uri uri = context.getContentResolver().insert(EVENT_URI, cv);

			if (uri != null) {
				long eventId = Long.parseLong(uri.getLastPathSegment());
				if (alarmTime > 0) {
					cv.clear();
					// Whole minutes from the alarm to the start: an alarm 15 minutes early gives
					// 900000 ms, so "15". Integer division truncates, and an alarm after the start
					// gives a negative value.
					String minutes = Long.toString(((fromTime - alarmTime) / 1000) / 60);

					cv.put("event_id", eventId);
					cv.put("method", 1);
					cv.put("minutes", minutes);
					
					context.getContentResolver().insert(REMINDER_URI, cv);

					// The alert row repeats the event's begin and end along with the alarm time
					// and minute offset, all keyed by the new event id.
					cv.clear();
					cv.put("event_id", eventId);

					cv.put("begin", fromTime);
					cv.put("end", toTime);
					cv.put("alarmTime", event.alarmTime);
					cv.put("minutes", minutes);

					context.getContentResolver().insert(ALERT_URI, cv);
				}
	
				if (attendeeList != null) {
					// One insert per attendee; nothing else links these rows to the event besides
					// event_id.
					for (Attendee attendee : attendeeList) {
						cv.clear();
						cv.put("event_id", eventId);
						cv.put("attendeeName", attendee.name);
						cv.put("attendeeEmail", attendee.email);
	
						context.getContentResolver().insert(ATTENDEE_URI, cv);
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
			throw new Exception("failed:" + e.getMessage());
		}

	}

	@Override
	public void updateEvent(String eventArg) throws Exception {
		if (eventArg == null || eventArg.equals("")) {
			throw new Exception("failed:event is null.");
		}

        JSONObject oEvent = null;
        Event event = new Event();
        ArrayList<Attendee> attendeeList = null;
        ContentValues cv = new ContentValues();
        // Starts as null, not "", so an event without recurrence has its rrule column cleared by
        // the update.
        String rRule = null;
        long alarmTime = 0;
        long fromTime = 0;
        long toTime = 0;
        try {
            oEvent = new JSONObject(eventArg);
            java.util.Calendar cal= java.util.Calendar.getInstance();

            event.id = oEvent.optString("id");
            if (event.id.equals("")) {
            	throw new Exception("id is null.");
            }
            event.calendarID = oEvent.optString("calendarID"); // 캘린더 아이디
            if (event.calendarID.equals("")) {
            	throw new Exception("calendarId is null.");
            }
            event.title = oEvent.optString("title"); // 일정의 제목
            event.description = oEvent.optString("description"); // 일정에 대한 설명
            event.eventLocation = oEvent.optString("eventLocation"); // 일정의 위치
            event.eventStatus = oEvent.optString("eventStatus"); // 일정의 상태

            JSONObject oDate = oEvent.getJSONObject("startDate");
			cal.set(java.util.Calendar.YEAR, Integer.parseInt(oDate.getString("year")));
			cal.set(java.util.Calendar.MONTH, Integer.parseInt(oDate.getString("month")) - 1);
			cal.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(oDate.getString("day")));
			cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(oDate.getString("hour")));
			cal.set(java.util.Calendar.MINUTE, Integer.parseInt(oDate.getString("min")));
			cal.set(java.util.Calendar.SECOND, Integer.parseInt(oDate.getString("sec")));
            event.startDate = Long.toString(cal.getTimeInMillis());

            event.recurrence = oEvent.optString("recurrence");
            fromTime = cal.getTimeInMillis(); 
            if (!event.recurrence.equals("")) {
            	rRule = makeRrule(event.recurrence, fromTime); 
            }

            oDate = oEvent.getJSONObject("endDate");
			cal.set(java.util.Calendar.YEAR, Integer.parseInt(oDate.getString("year")));
			cal.set(java.util.Calendar.MONTH, Integer.parseInt(oDate.getString("month")) - 1);
			cal.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(oDate.getString("day")));
			cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(oDate.getString("hour")));
			cal.set(java.util.Calendar.MINUTE, Integer.parseInt(oDate.getString("min")));
			cal.set(java.util.Calendar.SECOND, Integer.parseInt(oDate.getString("sec")));
            toTime = cal.getTimeInMillis(); 
            event.endDate = Long.toString(cal.getTimeInMillis());

            oDate = oEvent.getJSONObject("alarmTime");
			cal.set(java.util.Calendar.YEAR, Integer.parseInt(oDate.getString("year")));
			cal.set(java.util.Calendar.MONTH, Integer.parseInt(oDate.getString("month")) - 1);
			cal.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(oDate.getString("day")));
			cal.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(oDate.getString("hour")));
			cal.set(java.util.Calendar.MINUTE, Integer.parseInt(oDate.getString("min")));
			cal.set(java.util.Calendar.SECOND, Integer.parseInt(oDate.getString("sec")));
			alarmTime = cal.getTimeInMillis();
            event.alarmTime = Long.toString(cal.getTimeInMillis());

            JSONArray oAttendees = oEvent.getJSONArray("attendees");
            if (oAttendees.length() > 0) {
            	attendeeList = new ArrayList<Attendee>(oAttendees.length());
                for (int ix = 0; ix < oAttendees.length(); ix++) {
                    JSONObject oAttendee = oAttendees.getJSONObject(ix);
                    Attendee attendee = new Attendee();
                    attendee.name = oAttendee.optString("name");
                    attendee.email = oAttendee.optString("email");
                    attendeeList.add(attendee);
                }
            }
        } catch (Exception e) {
            throw new Exception("failed:" + e.getMessage());
        }

		cv.put("calendar_id", event.calendarID); // 캘린더 아이디, Events.CALENDAR_ID, Query parameter
		cv.put("title", event.title); // 일정의 제목, Events.TITLE
		cv.put("description", event.description); // 일정에 대한 설명, Events.DESCRIPTION
		cv.put("eventLocation", event.eventLocation); // 일정의 위치, Events.EVENT_LOCATION
		cv.put("rrule", rRule); // 반복에 관한 것, Events.RRULE
		cv.put("dtstart", event.startDate); // 일정의 시작 날짜, Events.DTSTART
		// As in addEvent, a repeating event has a duration in place of an end.
		cv.put("dtend", TextUtils.isEmpty(rRule) ? event.endDate : null); // 일정의 끝나는 날짜, Events.DTEND
		cv.put("duration", TextUtils.isEmpty(rRule) ? null : makeDuration(fromTime, toTime)); // Events.DURATION
		cv.put("eventStatus", event.eventStatus); // 일정의 상태, Events.STATUS
        // Written as 0 here too, so an event that used to have an alarm loses the flag.
        if (alarmTime > 0) {
            cv.put("hasAlarm", 1);
        } else {
        	cv.put("hasAlarm", 0);
        }
        if (attendeeList != null && attendeeList.size() > 0) {
        	cv.put("hasAttendeeData", 1);
        } else {
        	cv.put("hasAttendeeData", 0);
        }
        try {
			// Returns how many event rows matched the id; zero means no such event and nothing
			// further is written.
			int updated = context.getContentResolver().update(EVENT_URI, cv, "_id=?", new String[]{event.id});
			// The child tables are touched only when the event row matched. The reminder and alert
			// are changed with update, so only rows that already exist for this event_id are
			// altered; the given attendees replace the event's attendee rows.
			if (updated > 0) {
				cv.clear();
				// Same minute offset as in addEvent: whole minutes from the alarm to the start.
				String minutes = Long.toString(((fromTime - alarmTime) / 1000) / 60);

				cv.put("method", 1);
				cv.put("minutes", minutes);
				context.getContentResolver().update(REMINDER_URI, cv, "event_id=?", new String[]{event.id});

				cv.clear();
				cv.put("begin", fromTime);
				cv.put("end", toTime);
				
				cv.put("alarmTime", event.alarmTime);
				cv.put("minutes", minutes);

				context.getContentResolver().update(ALERT_URI, cv, "event_id=?", new String[]{event.id});

	
				if (attendeeList != null) {
					// Old attendee rows are removed before the new ones are inserted. An empty
					// attendees array leaves attendeeList null, so the existing rows stay
					// untouched even though the flag above is written as 0.
					context.getContentResolver().delete(ATTENDEE_URI, "event_id=?", new String[]{event.id});
					for (Attendee attendee : attendeeList) {
						cv.clear();
						cv.put("event_id", event.id);
						cv.put("attendeeName", attendee.name);
						cv.put("attendeeEmail", attendee.email);
	
						context.getContentResolver().insert(ATTENDEE_URI, cv);
					}
				}
			}
		} catch (Exception e) {
			throw new Exception("failed:" + e.getMessage());
		}

	}

	@Override
	public void deleteEvent(String id) throws Exception {
		if (id == null || id.equals("")) {
			throw new Exception("failed:id is null.");
		}

		try {
			int result = context.getContentResolver().delete(EVENT_URI, "_id=?", new String[]{id});
			Log.e(TAG, result+" deleted from EVENT_URI.");
			result = context.getContentResolver().delete(REMINDER_URI, "event_id=?", new String[]{id});
			Log.e(TAG, result+" deleted from REMINDER_URI.");
			result = context.getContentResolver().delete(ALERT_URI, "event_id=?", new String[]{id});
			Log.e(TAG, result+" deleted from ALERT_URI.");
			result = context.getContentResolver().delete(ATTENDEE_URI, "event_id=?", new String[]{id});
			Log.e(TAG, result+" deleted from ATTENDEE_URI.");
		} catch (Exception e) {
			throw new Exception("failed:" + e.getMessage());
		}
	}

	@Override
	public void deleteAllEvents() throws Exception {
		try {
			Cursor cursor = context.getContentResolver().query(EVENT_URI, new String[] {"_id"}, null, null, null);
			Log.e(TAG, "CURSOR: "+cursor.getCount());
			ArrayList<String> eventIds = new ArrayList<String>();
			
			while (cursor.moveToNext()) {
				eventIds.add(cursor.getString(0));
			}
			cursor.close();
			Log.e(TAG, "DELETING ALL EVENTS");
			for (int ix = 0; ix < eventIds.size(); ix++) {
				context.getContentResolver().delete(EVENT_URI, "_id=?", new String[] {eventIds.get(ix)});
				context.getContentResolver().delete(REMINDER_URI, "event_id=?", new String[] {eventIds.get(ix)});
				context.getContentResolver().delete(ALERT_URI, "event_id=?", new String[] {eventIds.get(ix)});
				context.getContentResolver().delete(ATTENDEE_URI, "event_id=?", new String[] {eventIds.get(ix)});
			}
		} catch (Exception e) {
			throw new Exception("failed:"+e.getMessage());
		}
	}

	/**
	 * Returns the span as "P<seconds>S", truncated to whole seconds and narrowed to int; 90
	 * minutes gives "P5400S".
	 */
	private String makeDuration(long fromTime, long toTime) {
		int duration = (int) ((toTime - fromTime) / 1000);
		return String.format("P%dS", duration);
	}
	/**
	 * Turns a numeric recurrence code into an RRULE tied to the event's start. 0 gives null; 1
	 * daily; 2 weekly on Monday to Friday; 3 weekly on the start's weekday; 4 monthly on the
	 * start's week number and weekday; 5 monthly on the start's day of month; 6 yearly. Any other
	 * number gives "". All rules carry WKST=SU.
	 */
	private String makeRrule(String rRuleCode, long eventDate) {
		String rRule = null;
		// Rebuilt from epoch milliseconds in the default zone, the same zone the caller used to
		// build the start, so weekday and day of month match what the caller set.
		java.util.Calendar eventCal = java.util.Calendar.getInstance();
		java.util.Date eventDateObj = new java.util.Date(eventDate);
		eventCal.setTime(eventDateObj);
		int recurrenceCode = Integer.parseInt(rRuleCode);
		int dayOfWeek =  eventCal.get(java.util.Calendar.DAY_OF_WEEK);
		int dayOfMonth =  eventCal.get(java.util.Calendar.DAY_OF_MONTH);
		// WEEK_OF_MONTH counts calendar weeks, using the default locale's first day of the week,
		// not how many times the weekday has occurred in the month.
		int weekOfMonth =  eventCal.get(java.util.Calendar.WEEK_OF_MONTH);
		StringBuffer sbRRule = new StringBuffer();
		// Returns before any text is built, so callers get null, not an empty rule.
		if (recurrenceCode == 0) {
			return null;
		} else if (recurrenceCode == 1) {
			// 매일
			//RRULE : > > > FREQ=DAILY;WKST=SU
			sbRRule.append("FREQ"); // FREQ
			sbRRule.append("="); // '='
			sbRRule.append("DAILY"); // 'DAILY'
			sbRRule.append(";"); // ';'
			sbRRule.append("WKST"); // 'WKST'
			sbRRule.append("=");
			sbRRule.append("SU"); // SUNDAY
		} else if (recurrenceCode == 2) {
			// 매 주 월-금
			//RRULE : > > > FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR
			sbRRule.append("FREQ"); // FREQ
			sbRRule.append("="); // '='
			sbRRule.append("WEEKLY"); // 'WEEKLY'
			sbRRule.append(";"); // ';'
			sbRRule.append("WKST"); // 'WKST'
			sbRRule.append("=");
			sbRRule.append("SU"); // SUNDAY
			sbRRule.append(";"); // ';'
			sbRRule.append("BYDAY"); // 'BYDAY'
			sbRRule.append("=");
			sbRRule.append("MO,TU,WE,TH,FR"); // enum list
		} else if (recurrenceCode == 3) {
			// 특정 주 요일
			//RRULE : > > > FREQ=WEEKLY;WKST=SU;BYDAY=TU
			sbRRule.append("FREQ"); // FREQ
			sbRRule.append("="); // '='
			sbRRule.append("WEEKLY"); // 'WEEKLY'
			sbRRule.append(";"); // ';'
			sbRRule.append("WKST"); // 'WKST'
			sbRRule.append("=");
			sbRRule.append("SU"); // SUNDAY
			sbRRule.append(";"); // ';'
			sbRRule.append("BYDAY"); // 'BYDAY'
			sbRRule.append("=");

			// Maps the Calendar weekday constant to its two-letter RRULE code, so a start falling
			// on a Thursday gives BYDAY=TH.
			if (dayOfWeek == java.util.Calendar.SUNDAY) {
				sbRRule.append("SU");
			} else if (dayOfWeek == java.util.Calendar.MONDAY) {
				sbRRule.append("MO");
			} else if (dayOfWeek == java.util.Calendar.TUESDAY) {
				sbRRule.append("TU");
			} else if (dayOfWeek == java.util.Calendar.WEDNESDAY) {
				sbRRule.append("WE");
			} else if (dayOfWeek == java.util.Calendar.THURSDAY) {
				sbRRule.append("TH");
			} else if (dayOfWeek == java.util.Calendar.FRIDAY) {
				sbRRule.append("FR");
			} else if (dayOfWeek == java.util.Calendar.SATURDAY) {
				sbRRule.append("SA");
			}
		} else if (recurrenceCode == 4){
			// 매 월 특정 요일
			//RRULE : > > > FREQ=MONTHLY;WKST=SU;BYDAY=2TU
			sbRRule.append("FREQ"); // FREQ
			sbRRule.append("="); // '='
			sbRRule.append("MONTHLY");
			sbRRule.append(";"); // ';'
			sbRRule.append("WKST"); // 'WKST'
			sbRRule.append("=");
			sbRRule.append("SU"); // SUNDAY
			sbRRule.append(";"); // ';'
			sbRRule.append("BYDAY"); // 'BYDAY'
			sbRRule.append("=");

			// The week number goes directly before the day code: a Tuesday in week 2 becomes
			// BYDAY=2TU.
			sbRRule.append(weekOfMonth);

			if (dayOfWeek == java.util.Calendar.SUNDAY) {
				sbRRule.append("SU");
			} else if (dayOfWeek == java.util.Calendar.MONDAY) {
				sbRRule.append("MO");
			} else if (dayOfWeek == java.util.Calendar.TUESDAY) {
				sbRRule.append("TU");
			} else if (dayOfWeek == java.util.Calendar.WEDNESDAY) {
				sbRRule.append("WE");
			} else if (dayOfWeek == java.util.Calendar.THURSDAY) {
				sbRRule.append("TH");
			} else if (dayOfWeek == java.util.Calendar.FRIDAY) {
				sbRRule.append("FR");
			} else if (dayOfWeek == java.util.Calendar.SATURDAY) {
				sbRRule.append("SA");
			}
		} else if (recurrenceCode == 5) {
			// 매 월 특정 날
			//RRULE : > > > FREQ=MONTHLY;WKST=SU;BYMONTHDAY=21
			sbRRule.append("FREQ"); // FREQ
			sbRRule.append("="); // '='
			sbRRule.append("MONTHLY");
			sbRRule.append(";"); // ';'
			sbRRule.append("WKST"); // 'WKST'
			sbRRule.append("=");
			sbRRule.append("SU"); // SUNDAY
			sbRRule.append(";"); // ';'
			sbRRule.append("BYMONTHDAY"); // 'BYMONTHDAY'
			sbRRule.append("=");

			// The start's day of month is used as is, so an event starting on the 5th repeats on
			// the 5th of every month.
			sbRRule.append(dayOfMonth);
		} else if (recurrenceCode == 6) {
			// 매 년
			//RRULE : > > > FREQ=YEARLY;WKST=SU
			sbRRule.append("FREQ"); // FREQ
			sbRRule.append("="); // '='
			sbRRule.append("YEARLY");
			sbRRule.append(";"); // ';'
			sbRRule.append("WKST"); // 'WKST'
			sbRRule.append("=");
			sbRRule.append("SU"); // SUNDAY
		}
		// An unknown code leaves the buffer empty, so the result is "", and callers then store no
		// rule.
		rRule = sbRRule.toString();
		return rRule;
	}

}
