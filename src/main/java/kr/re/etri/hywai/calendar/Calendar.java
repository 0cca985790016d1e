/*
 * Identifier and display name of one calendar, as public fields.
 */
package kr.re.etri.hywai.calendar;

public class Calendar {
  public String id;
  public String displayName;
}
