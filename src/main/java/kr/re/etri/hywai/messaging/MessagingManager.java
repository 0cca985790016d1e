/*
 * Declares SMS, MMS and email operations for sending, reading, counting and deleting logs, and
 * subscribing to incoming messages. Most take their arguments as a single String, while
 * subscriptions take subscriber objects and are removed by a String. Every SMS and MMS method
 * except unsubscription declares Exception; among email methods only sendEmail does.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public interface MessagingManager {
  public void sendSMS (String data) throws Exception;
  public void sendMMS (String data) throws Exception;
  public void sendEmail (String data) throws Exception;
  public ArrayList<SMSLog> getSMSLogs(String data) throws Exception;
  public ArrayList<MMSLog> getMMSLogs(String data) throws Exception;
  public ArrayList<EmailLog> getEmailLogs(String data);
  public void deleteSMSLog(String data) throws Exception;
  public void deleteMMSLog(String data) throws Exception;
  public void deleteEmailLog(String data);
  public void subscribeSMS(SMSSubscriber data) throws Exception;
  public void unsubscribeSMS(String data);
  public void subscribeMMS(MMSSubscriber data) throws Exception;
  public void unsubscribeMMS(String data);
  public void subscribeEmail(EmailSubscriber data);
  public void unsubscribeEmail(String data);
  public ArrayList<String> getAvailableEmailAccounts();
  public int getSMSLogCount(String data) throws Exception;
  public int getMMSLogCount(String data) throws Exception;
  public int getEmailLogCount(String data);
  /**
   * Releases whatever the implementation holds; call it when the manager is no longer needed.
   */
  public void clearMessagingManager();
}
