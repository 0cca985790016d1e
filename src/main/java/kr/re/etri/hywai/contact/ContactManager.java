/*
 * Declares contact lookup by a JSON filter string, adding from a data string, deleting by id,
 * listing all and deleting all.
 */
package kr.re.etri.hywai.contact;

import java.util.ArrayList;

public interface ContactManager {

  ArrayList<Contact> getContacts(String jsonData) throws Exception;

  void addContact(String contactData) throws Exception;

  void deleteContact(String contactId) throws Exception;
  
  ArrayList<Contact> getAllContacts() throws Exception;
  
  void deleteAllContacts() throws Exception;

}
