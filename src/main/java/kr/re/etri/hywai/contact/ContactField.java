/*
 * Typed string value with a primary flag; Contact uses it for phone numbers, emails and IMs.
 */
package kr.re.etri.hywai.contact;

public class ContactField {
  public String type;
  public String value;
  public boolean isPrimary;
}
