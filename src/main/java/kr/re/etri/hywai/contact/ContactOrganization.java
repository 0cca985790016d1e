/*
 * Organization entry of a contact: name, department, title, location and a primary flag.
 */
package kr.re.etri.hywai.contact;

public class ContactOrganization {
  public String name;
  public String department;
  public String title;
  public String location;
  public boolean isPrimary;

}
