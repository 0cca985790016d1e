/*
 * Describes an email subscription: the callback and attachment list exist from construction, other
 * fields start null or false.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public class EmailSubscriber {
  public String from;
  public String id;
  public boolean exclusive;
  public String onIncoming;
  public EmailCallBack emailCallBack = new EmailCallBack();
  public String subject;
  public String body;
  public ArrayList<String> attachments = new ArrayList<String>(); 
  
  
}
