/*
 * Holds one stored email; recipients are single strings here, unlike the lists in Email.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public class EmailLog {
  public ArrayList<String> attachments = new ArrayList<String>();
  public String bcc;
  public String body;
  public String cc;
  public String date;
  public String from;
  public String id;
  public String subject;
  public String to;
}
