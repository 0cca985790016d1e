/*
 * Exposes calendar operations to a WebView bridge by mapping a method name and one string
 * parameter onto CalendarManagerImpl calls. Every handler returns {"success": boolean, "result":
 * value}, where result is a JSON array for the two read operations and a fixed "success:..."
 * string for the write operations. Exceptions from the manager are caught per handler and their
 * message becomes the result with success false. Only an unknown method name is thrown out of
 * request.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

import kr.re.etri.hywai.calendar.Attendee;
import kr.re.etri.hywai.calendar.Calendar;
import kr.re.etri.hywai.calendar.Event;
import kr.re.etri.hywai.main.impl.calendar.CalendarManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeCalendar {
    private static final String TAG = FacadeCalendar.class.getSimpleName();

    private Context context;
    private CalendarManagerImpl calendarManagerImpl;

    public FacadeCalendar(Context context) {
        this.context = context;

        this.calendarManagerImpl = new CalendarManagerImpl(this.context);
    }

    /**
     * methodName must be non-null and is matched case-insensitively. param carries the calendar id
     * for getEvents, the raw string for addEvent and the id for updateEvent and deleteEvent;
     * getCalendars and deleteAllEvents ignore it.
     */
    public JSONObject request(WebView webView, String methodName, String param) throws Exception {
        JSONObject response = null;

        if (methodName.equalsIgnoreCase("getCalendars")) {
            response = this.getCalendars(webView);
        } else if (methodName.equalsIgnoreCase("getEvents")) {
            response = this.getEvents(webView, param);
        } else if (methodName.equalsIgnoreCase("addEvent")) {
            response = this.addEvent(webView, param);
        } else if (methodName.equalsIgnoreCase("updateEvent")) {
            response = this.updateEvent(webView, param);
        } else if (methodName.equalsIgnoreCase("deleteEvent")) {
            response = this.deleteEvent(webView, param);
        } else if (methodName.equalsIgnoreCase("deleteAllEvents")) {
            response = this.deleteAllEvents(webView);
        } else {
            throw new Exception("unknown method: " + methodName);
        }

        return response;
    }

    /**
     * Each Calendar becomes {"id", "displayName"}; an empty collection gives success true with an
     * empty array. Any exception thrown while fetching or iterating, including iterating a null
     * collection, becomes success false.
     */
    JSONObject getCalendars(WebView webView) throws JSONException {
        JSONObject response = null;
        JSONArray calendars = new JSONArray();

        try {
            for (Calendar entity : this.calendarManagerImpl.getCalendars()) {
                JSONObject calendar = new JSONObject();
                calendar.put("id", entity.id);
                calendar.put("displayName", entity.displayName);

                calendars.put(calendar);
            }

            response = new JSONObject();
            response.put("success", true);
            response.put("result", calendars);
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * calendarID is passed to the manager unchanged. A null list gives success true with the
     * string "no event" as result, so callers must accept result as either an array or a string,
     * while an empty list gives an empty array.
     */
    JSONObject getEvents(WebView webView, String calendarID) throws JSONException {
        JSONObject response = null;
        try {
            ArrayList<Event> entities = this.calendarManagerImpl.getEvents(calendarID);

            if (entities != null) {
                JSONArray events = new JSONArray();
                for (Event entity : entities) {
                    // org.json's put drops the key when the value is null, so a null title,
                    // location or description is left out of the event object rather than written
                    // as null.
                    JSONObject event = new JSONObject();
                    event.put("id", entity.id);
                    event.put("calendarID", entity.calendarID);
                    event.put("title", entity.title);
                    event.put("eventLocation", entity.eventLocation);
                    event.put("description", entity.description);
                    event.put("startDate", entity.startDate);
                    event.put("endDate", entity.endDate);
                    event.put("hasAlarm", entity.hasAlarm);
                    event.put("hasAttendeeData", entity.hasAttendeeData);

                    // The "attendees" key exists only when the list is non-null; an empty list is
                    // written as [].
                    if (entity.attendees != null) {
                        JSONArray attendees = new JSONArray();
                        for (Attendee attendee : entity.attendees) {
                            JSONObject jAttendee = new JSONObject();
                            jAttendee.put("name", attendee.name);
                            jAttendee.put("email", attendee.email);

                            attendees.put(jAttendee);
                        }
                        event.put("attendees", attendees);
                    }

                    events.put(event);
                }
                response = new JSONObject();
                response.put("success", true);
                response.put("result", events);
            } else {
                response = new JSONObject();
                response.put("success", true);
                response.put("result", "no event");
            }
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * param is handed to the manager as it is; success only means addEvent returned without
     * throwing.
     */
    JSONObject addEvent(WebView webView, String param) throws JSONException {
        JSONObject response = null;
        try {
            this.calendarManagerImpl.addEvent(param);
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:addEvent");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * The id string is forwarded unchanged, and success means only that updateEvent did not throw.
     */
    JSONObject updateEvent(WebView webView, String id) throws JSONException {
        JSONObject response = null;
        try {
            this.calendarManagerImpl.updateEvent(id);
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:updateEvent");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }


    /**
     * eventId is forwarded unchecked; the manager decides what a null or unknown id does.
     */
    JSONObject deleteEvent(WebView webView, String eventId) throws JSONException {
        JSONObject response = null;
        try {
            this.calendarManagerImpl.deleteEvent(eventId);
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:deleteEvent");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * Takes no parameter; success means deleteAllEvents returned, not a count of removed events.
     */
    JSONObject deleteAllEvents(WebView webView) throws JSONException {
        JSONObject response = null;
        try {
            this.calendarManagerImpl.deleteAllEvents();
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:deleteAllEvents");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }
}
