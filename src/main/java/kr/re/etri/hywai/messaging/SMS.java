/*
 * Holds an outgoing SMS with an initially empty recipient list.
 */
package kr.re.etri.hywai.messaging;

import java.util.ArrayList;

public class SMS {
  public ArrayList<String> phoneNumbers = new ArrayList<String>();
  public String body;
  public String store;
  
}
