/*
 * Declares reading, adding, updating and deleting calendar events and listing calendars; filters,
 * event data and ids are passed as strings.
 */
package kr.re.etri.hywai.calendar;

import java.util.ArrayList;

public interface CalendarManager {

  ArrayList<Event> getEvents(String eventFilter) throws Exception;

  void addEvent(String eventData) throws Exception;

  void updateEvent(String eventData) throws Exception;

  void deleteEvent(String eventId) throws Exception;
  
  void deleteAllEvents() throws Exception;
  
  ArrayList<Calendar> getCalendars() throws Exception; 
  
}
