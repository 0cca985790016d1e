/*
 * Public String criteria for selecting events by title, dates, attendee, location, description or
 * calendar.
 */
package kr.re.etri.hywai.calendar;

public class EventFilter {
  public String title;
  public String startDate;
  public String endDate;
  public String attendee;
  public String eventLocation;
  public String description;
  public String calendarId;
}
