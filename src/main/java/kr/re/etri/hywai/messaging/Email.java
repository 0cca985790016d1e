/*
 * Holds an outgoing email: recipient and attachment lists start empty rather than null, while
 * body, subject and store start null.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public class Email {
  public ArrayList<String> to = new ArrayList<String>();
  public ArrayList<String> cc = new ArrayList<String>();
  public ArrayList<String> bcc = new ArrayList<String>();
  public String body;
  public String subject;
  public ArrayList<String> attachments = new ArrayList<String>();
  public String store;
  
}
