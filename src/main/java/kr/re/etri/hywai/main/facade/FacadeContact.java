/*
 * Bridges contact operations from a WebView to ContactManagerImpl, keyed by a case-insensitive
 * method name. Each handler wraps its outcome as {"success": boolean, "result": value}: write
 * operations report a fixed "success:..." string, and read operations report an array built by
 * getJSONContacts. getJSONContacts flattens each Contact into nested JSON objects and arrays and
 * throws on malformed input, which the read handlers catch and report as success false. Only an
 * unknown method name escapes request as an exception.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

import kr.re.etri.hywai.contact.Contact;
import kr.re.etri.hywai.contact.ContactAddress;
import kr.re.etri.hywai.contact.ContactField;
import kr.re.etri.hywai.contact.ContactOrganization;
import kr.re.etri.hywai.main.impl.contact.ContactManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeContact {
    private static final String TAG = FacadeContact.class.getSimpleName();

    private Context context;
    private ContactManagerImpl contactManagerImpl;

    public FacadeContact(Context context) {
        this.context = context;

        this.contactManagerImpl = new ContactManagerImpl(this.context);
    }

    /**
     * methodName must be non-null. param is the contact string for addContact, an id for
     * updateContact and deleteContact, and the argument for getContacts; getAllContacts and
     * deleteAllContacts ignore it.
     */
    public JSONObject request(WebView webView, String methodName, String param) throws Exception {
        JSONObject response = null;
        if (methodName.equalsIgnoreCase("addContact")) {
            response = this.addContact(webView, param);
        } else if (methodName.equalsIgnoreCase("updateContact")) {
            response = this.updateContact(webView, param);
        } else if (methodName.equalsIgnoreCase("getAllContacts")) {
            response = this.getAllContacts(webView);
        } else if (methodName.equalsIgnoreCase("getContacts")) {
            response = this.getContacts(webView, param);
        } else if (methodName.equalsIgnoreCase("deleteContact")) {
            response = this.deleteContact(webView, param);
        } else if (methodName.equalsIgnoreCase("deleteAllContacts")) {
            response = this.deleteAllContacts(webView);
        } else {
            throw new Exception("failed:invalid methodName.");
        }

        return response;
    }

    /**
     * contactStr is passed unparsed to the manager, so any parsing error surfaces as that
     * exception's message with success false.
     */
    JSONObject addContact(WebView webView, String contactStr) throws JSONException {
        JSONObject response = null;

        try {
            this.contactManagerImpl.addContact(contactStr);
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:added.");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * id goes to the manager unchanged; "success:updated." means only that no exception was
     * thrown.
     */
    JSONObject updateContact(WebView webView, String id) throws JSONException {
        JSONObject response = null;

        try {
            this.contactManagerImpl.updateContact(id);
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:updated.");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * Fetching and serialising share one try, so an exception from getJSONContacts, such as one
     * raised by a contact with a null list field, also becomes success false instead of a partial
     * array.
     */
    JSONObject getAllContacts(WebView webView) throws JSONException {
        JSONObject response = null;
        ArrayList<Contact> entities = new ArrayList<Contact>();

        JSONArray readArray = new JSONArray();

        try {
            entities = this.contactManagerImpl.getAllContacts();
            readArray = this.getJSONContacts(entities);

            response = new JSONObject();
            response.put("success", true);
            response.put("result", readArray);
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * param goes to the manager unchanged; the result is serialised exactly like getAllContacts,
     * so both return the same contact shape.
     */
    JSONObject getContacts(WebView webView, String param) throws JSONException {
        JSONObject response = null;
        ArrayList<Contact> entities = new ArrayList<Contact>();
        JSONArray readArray = new JSONArray();

        try {
            entities = this.contactManagerImpl.getContacts(param);
            readArray = this.getJSONContacts(entities);

            response = new JSONObject();
            response.put("success", true);
            response.put("result", readArray);
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * id is forwarded unchecked; the manager decides what an unknown id does.
     */
    JSONObject deleteContact(WebView webView, String id) throws JSONException {
        JSONObject response = null;

        try {
            this.contactManagerImpl.deleteContact(id);
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:deleted.");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * Reports the same "success:deleted." text as deleteContact, so the message alone does not
     * tell the caller which delete ran.
     */
    JSONObject deleteAllContacts(WebView webView) throws JSONException {
        JSONObject response = null;

        try {
            this.contactManagerImpl.deleteAllContacts();
            response = new JSONObject();
            response.put("success", true);
            response.put("result", "success:deleted.");
        } catch (Exception ex) {
            response = new JSONObject();
            response.put("success", false);
            response.put("result", ex.getMessage());
        }

        return response;
    }

    /**
     * Emits one object per contact in list order. putOpt skips null values, so absent name parts
     * or field values are left out rather than written as null. contacts and each contact's
     * phoneNumbers, addresses, organizations, ims, emails and urls must be non-null, because
     * iterating a null one throws NullPointerException out of this method.
     */
    JSONArray getJSONContacts(ArrayList<Contact> contacts) throws Exception {
        JSONArray jsonArray = new JSONArray();

        for (Contact contact : contacts) {
            JSONObject jsonContact = new JSONObject();

            // Only the id write is guarded; if it fails, the stack trace is printed and the
            // contact is still emitted without "id".
            try {
                jsonContact.putOpt("id", contact.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The "name" object appears only for a non-null name, and inside it each null part is
            // omitted.
            if (contact.name != null) {
                JSONObject name = new JSONObject();
                // The regex "\\n" matches a line feed, so a displayName of "Kim\nLee" is sent as
                // "Kim Lee".
                name.putOpt("displayName", contact.name.displayName == null ? null : contact.name.displayName.replaceAll("\\n", " "));
                name.putOpt("familyName", contact.name.familyName);
                name.putOpt("givenName", contact.name.givenName);
                name.putOpt("middleName", contact.name.middleName);
                jsonContact.put("name", name);
            }

            // phoneNumbers
            JSONArray phoneNumbers = new JSONArray();
            // Each list key is always written, so a contact with no phone numbers still carries
            // "phoneNumbers": [].
            for (ContactField phone : contact.phoneNumbers) {
                JSONObject phoneNumber = new JSONObject();
                phoneNumber.putOpt("type", phone.type);
                phoneNumber.putOpt("value", phone.value);
                phoneNumber.put("isPrimary", phone.isPrimary);
                phoneNumbers.put(phoneNumber);
            }
            jsonContact.put("phoneNumbers", phoneNumbers);

            // addresses
            JSONArray addresses = new JSONArray();
            for (ContactAddress address : contact.addresses) {
                JSONObject addr = new JSONObject();
                // Line feeds in formattedAddress become spaces, for example "12 Main St\nApt 3"
                // becomes "12 Main St Apt 3"; the separate street, locality and other parts are
                // copied as they are.
                addr.putOpt("formattedAddress", address.formattedAddress == null ? null : address.formattedAddress.replaceAll("\\n", " "));
                addr.putOpt("street", address.street);
                addr.putOpt("locality", address.locality);
                addr.putOpt("region", address.region);
                addr.putOpt("postcode", address.postcode);
                addr.putOpt("country", address.country);
                addr.put("isPrimary", address.isPrimary);
                addresses.put(addr);
            }
            jsonContact.put("addresses", addresses);


            // organizations
            JSONArray organizations = new JSONArray();
            for (ContactOrganization org : contact.organizations) {
                JSONObject organization = new JSONObject();
                organization.put("isPrimary", org.isPrimary);
                organization.putOpt("name", org.name);
                organization.putOpt("title", org.title);
                organization.putOpt("department", org.department);
                organization.putOpt("location", org.location);
                organizations.put(organization);
            }
            jsonContact.put("organizations", organizations);

            // ims
            JSONArray ims = new JSONArray();
            for (ContactField field : contact.ims) {
                JSONObject im = new JSONObject();
                im.putOpt("isPrimary", field.isPrimary);
                im.putOpt("type", field.type);
                im.putOpt("value", field.value);
                ims.put(im);
            }
            jsonContact.put("ims", ims);

            // emails
            JSONArray emails = new JSONArray();
            for (ContactField field : contact.emails) {
                JSONObject email = new JSONObject();
                email.putOpt("isPrimary", field.isPrimary);
                email.putOpt("type", field.type);
                email.putOpt("value", field.value);
                emails.put(email);
            }
            jsonContact.put("emails", emails);

            // urls
            JSONArray urls = new JSONArray();
            // URLs are plain strings in the array, not objects with type or isPrimary like the
            // other list fields.
            for (String url : contact.urls) {
                urls.put(url);
            }
            jsonContact.put("urls", urls);
            // nickName and note are written only when non-null and non-empty, unlike the list
            // keys, which appear even when empty.
            if (contact.nickName != null && !contact.nickName.equals(""))
                jsonContact.put("nickName", contact.nickName);
            if (contact.note != null && !contact.note.equals(""))
                jsonContact.put("note", contact.note);

            jsonArray.put(jsonContact);
        }

        return jsonArray;
    }
}
