/*
 * Holds one stored SMS, every field kept as a string.
 */
package kr.re.etri.hywai.messaging;

public class SMSLog {
  public String id;
  public String date;
  public String person;
  public String phoneNumber;
  public String read;
  public String body;
  public String folder;
}
