/*
 * Family, given and middle name parts of a contact, plus a display name.
 */
package kr.re.etri.hywai.contact;

public class ContactName {
  public String familyName;
  public String givenName;
  public String middleName;
  public String displayName;

}
