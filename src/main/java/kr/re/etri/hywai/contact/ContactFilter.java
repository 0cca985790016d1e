/*
 * String criteria for contact searches; every field, urls and photo included, is a single String.
 */
package kr.re.etri.hywai.contact;

public class ContactFilter {
  public String name;
  public String phoneNumber;
  public String email;
  public String nickName;
  public String photo;
  public String organization;
  public String address;
  public String urls;
  public String im;
  public String note;
}
