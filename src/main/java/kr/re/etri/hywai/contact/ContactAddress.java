/*
 * One postal address, as formatted text and its parts, with a type and a primary flag.
 */
package kr.re.etri.hywai.contact;

public class ContactAddress {
  public String formattedAddress;
  public String type;
  public String street;
  public String locality;
  public String region;
  public String postcode;
  public String country;
  public boolean isPrimary;
}
