/*
 * Holds the string keys, status and recurrence codes, and Calendar provider projections shared by
 * the calendar code. Nested classes group camel-case keys by the object they describe. The raw*
 * keys and the projection arrays use the provider's own column names. Each projection lists
 * columns in a fixed order, so a column's index in a query result built from it is its position in
 * the array.
 */
package kr.re.etri.hywai.main.impl.calendar;

import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

public class CalendarConstants {
	
   /**
    * Event status codes 0, 1 and 2 are the same values the platform uses for
    * Events.STATUS_TENTATIVE, STATUS_CONFIRMED and STATUS_CANCELED, so a provider status value can
    * be compared to them directly.
    */
   public final static class Status {
	   //tentative. confirmed, canceled 순서대로 0, 1, 2
	   final static public int tentative = 0;
	   final static public int confirmed = 1;
	   final static public int canceled = 2;
   }
   
   public final static class Calendar {
	   public static final String id = "id";//calendar_id
	   public static final String displayName = "displayName";//calendar_displayname
   }
   
   /**
    * Keys for one event's fields; begin and end carry start and end times as long values, and
    * reminder, minutes and method name a reminder entry and its two parts.
    */
   public final static class Event {
	   public static final String id = "id";//event_id
	   public static final String calendarID = "calendarID";
	   public static final String title = "title";
	   public static final String description = "description";
	   public static final String eventLocation = "eventLocation";
	   public static final String begin = "begin";//dtstart을 long으로.
	   public static final String end = "end";//dtend를 long으로.
	   public static final String hasAlarm = "hasAlarm";//hassalarm
	   public static final String hasAttendeeData = "hasAttendeeData";
	   public static final String alarmTime = "alarmTime";//alarmtime
	   public static final String startDate = "startDate";
	   public static final String endDate = "endDate";
	   public static final String duration = "duration";
	   public static final String recurrence = "recurrence";
	   public static final String rrule = "rrule";//rrule
	   public static final String eventStatus = "eventStatus";
	   public static final String reminder = "reminder";//minutes, method
	   public static final String minutes = "minutes";
	   public static final String method = "method";
	   public static final String attendees = "attendees";//구조체에 들어갈 name, email
	   
	   /**
	    * Unlike the camel-case keys above, these four are the provider's own column names, for
	    * places where a raw column such as calendar_id or dtstart is needed.
	    */
	   public static final String rawCalendarId = "calendar_id";
	   public static final String rawStartDate = "dtstart"; // start date in timezone
	   public static final String rawEndDate = "dtend";
	   public static final String rawEventId = "event_id";
	   
   }
   
   public final static class Date {
		public static final String year = "year";
		public static final String month = "month";
		public static final String day = "day";
		public static final String hour = "hour";
		public static final String min = "min";
		public static final String sec = "sec";
   }
   
   public final static class Attendee {
	   public static final String attendees = "attendees";
	   public static final String attendee = "attendee";
	   public static final String rName = "attendeeName";
	   public static final String rEmail = "attendeeEmail";
	   public static final String email = "email";
	   public static final String name = "name";
   }
   
   /**
    * Tokens of an iCalendar RRULE string: part names, frequency values and two-letter weekday
    * codes.
    */
   public final static class RRule {
		final static public String FREQ = "FREQ";
		
		final static public String BYMONTHDAY = "BYMONTHDAY";
		final static public String BYDAY = "BYDAY";
		final static public String WKST = "WKST";
		
		final static public String DAILY = "DAILY";
		final static public String WEEKLY = "WEEKLY";
		final static public String MONTHLY = "MONTHLY";
		final static public String YEARLY = "YEARLY";
		
		final static public String MO = "MO";
		final static public String TU = "TU";
		final static public String WE = "WE";
		final static public String TH = "TH";
		final static public String FR = "FR";
		final static public String SA = "SA";
		final static public String SU = "SU";
		
		/**
		 * The five weekday codes joined by commas, the list form a BYDAY part takes, e.g.
		 * BYDAY=MO,TU,WE,TH,FR.
		 */
		final static public String ONWEEKDAYS = "MO,TU,WE,TH,FR";
   }
   
   /**
    * Recurrence kinds numbered 0 to 6 with no gaps or repeats; weekly and monthly each have two
    * codes.
    */
   public final static class Recurrence {
	   final static public int once = 0;
	   final static public int daily = 1;
	   final static public int weeklyByday = 2; //empty면 byday
	   final static public int weekly = 3; // bymonthday가 없으면 weekly로만.
	   final static public int monthlyByDay = 4;
	   final static public int monthlyByMonthDay = 5;
	   final static public int yearly = 6;
   }
   
   final static public String[] calendarProjection = new String[] {
	   Calendars._ID,                           // 0
	   Calendars.CALENDAR_DISPLAY_NAME,         // 1
   };	
   
   
   /**
    * DTSTART and DTEND sit at indexes 4 and 5 though unnumbered; inserting or reordering a column
    * shifts every index after it, including HAS_ALARM at 6 and HAS_ATTENDEE_DATA at 7.
    */
   final static public String[] eventProjection = new String[] {
	   Events._ID,               //0
	   Events.TITLE,			// 1
	   Events.DESCRIPTION,      // 2
	   Events.EVENT_LOCATION,   // 3
	   Events.DTSTART,
	   Events.DTEND,
	   Events.HAS_ALARM,         // 6
	   Events.HAS_ATTENDEE_DATA, //7
   };   

   
   /**
    * A single column, so the alarm time is always at index 0.
    */
   final static public String[] alarmProjection = new String[] {
	   CalendarAlerts.ALARM_TIME,
   };
   
   final static public String[] attendeeProjection = new String[] {
	   Attendees.ATTENDEE_NAME, // 0
	   Attendees.ATTENDEE_EMAIL, // 1
   };
}
