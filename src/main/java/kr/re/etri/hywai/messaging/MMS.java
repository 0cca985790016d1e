/*
 * Holds an outgoing MMS: recipient numbers and attachments start as empty lists, text fields as
 * null.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public class MMS {
  public ArrayList<String> phoneNumbers = new ArrayList<String>();
  public String body;
  public String subject;
  public ArrayList<String> attachments = new ArrayList<String>();
  public String store;
}
