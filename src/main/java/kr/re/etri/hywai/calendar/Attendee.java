/*
 * Public name and email pair describing one event attendee.
 */
package kr.re.etri.hywai.calendar;

public class Attendee {
  public String name;
  public String email;
}
