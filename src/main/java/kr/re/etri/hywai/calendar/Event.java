/*
 * Calendar event record with every attribute, dates and flags included, held as a String; only
 * attendees is a typed list of Attendee.
 */
package kr.re.etri.hywai.calendar;

import java.util.ArrayList;

public class Event {
  public String id;
  public String title;
  public String description;
  public String startDate;
  public String endDate;
  public String eventStatus;
  public String eventLocation;
  public String minutes;
  public String hasAlarm;
  public String alarmTime;
  public String recurrence;
  public ArrayList<Attendee> attendees;
  public String hasAttendeeData;
  public String calendarID;
}
