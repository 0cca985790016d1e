/*
 * Holds one stored MMS as strings, with read state and date kept as text.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public class MMSLog {
  public ArrayList<String> attachments = new ArrayList<String>();
  public String date;
  public String body;
  public String folder;
  public String id;
  public String person;
  public String phoneNumber;
  public String read;
  public String subject;
}
