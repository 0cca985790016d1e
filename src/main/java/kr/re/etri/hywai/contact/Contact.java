/*
 * One contact: id, nickname, note and photo strings, a structured name, and lists of phone
 * numbers, emails, IMs, addresses, URLs and organizations.
 */
package kr.re.etri.hywai.contact;

import java.util.ArrayList;

public class Contact {
  public String id;
  public String nickName;
  public String note;
  public String photo;
  public ContactName name;
  public ArrayList<ContactField> phoneNumbers;
  public ArrayList<ContactField> emails;
  public ArrayList<ContactField> ims;
  public ArrayList<ContactAddress> addresses;
  public ArrayList<String> urls;
  public ArrayList<ContactOrganization> organizations;

}
