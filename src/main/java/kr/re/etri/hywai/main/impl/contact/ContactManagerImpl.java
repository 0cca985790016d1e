/*
 * Bridges a JSON contact format and the Android contacts provider. changeToContact parses a JSON
 * string into a Contact whose lists are never null. addContact writes that Contact as one raw
 * contact plus one Data row per field. getAllContacts and getContacts read joined raw-contact/data
 * rows and fold them into Contact objects grouped by contact ID. updateContact finds an existing
 * contact by passing a filter built from the new data to getContacts, then rewrites that contact's
 * Data rows in place. All readers index cursor columns through the Columns list and the inner
 * entity helpers, so Columns must keep the same order as rawContactsProjection.
 */
package kr.re.etri.hywai.main.impl.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kr.re.etri.hywai.contact.Contact;
import kr.re.etri.hywai.contact.ContactAddress;
import kr.re.etri.hywai.contact.ContactField;
import kr.re.etri.hywai.contact.ContactManager;
import kr.re.etri.hywai.contact.ContactName;
import kr.re.etri.hywai.contact.ContactOrganization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManagerImpl implements ContactManager{

	/**
	 * Log tag used by the catch blocks and by the debug output of getContacts.
	 */
	private static final String TAG = ContactManagerImpl.class.getSimpleName();
	public static final Uri CONTACTS_URI = Contacts.CONTENT_URI;
	public static final Uri RAWCONTACTS_URI = RawContacts.CONTENT_URI;
	/**
	 * Entity view: each row pairs a raw contact with one of its data items, so one contact yields
	 * one row per name, phone, email and so on. Both reading methods query this view.
	 */
	public static final Uri RAWCONTACTS_ENTITY_URI = RawContactsEntity.CONTENT_URI;
	public static final Uri CONTACT_DATA_URI = Data.CONTENT_URI;
	
	/**
	 * MIME strings spliced as literals into SQL text by getContacts and the update helpers, so
	 * they must equal the provider's MIMETYPE column values exactly, e.g. the name row's type.
	 */
	public final static String MIMETYPE_NOTE = "vnd.android.cursor.item/note";
	public final static String MIMETYPE_NICKNAME = "vnd.android.cursor.item/nickname";
	public final static String MIMETYPE_PHOTO = "vnd.android.cursor.item/photo";
	public final static String MIMETYPE_URLS = "vnd.android.cursor.item/website";
	public final static String MIMETYPE_IM = "vnd.android.cursor.item/im";
	public final static String MIMETYPE_ADDRESS = "vnd.android.cursor.item/postal-address_v2";
	public final static String MIMETYPE_NAME = "vnd.android.cursor.item/name";
	public final static String MIMETYPE_EMAIL = "vnd.android.cursor.item/email_v2";
	public final static String MIMETYPE_PHONENUMBER = "vnd.android.cursor.item/phone_v2";
	public final static String MIMETYPE_ORGANIZATION = "vnd.android.cursor.item/organization";
	
	/**
	 * Source of the ContentResolver behind every insert, query, update and delete here.
	 */
	private Context context;
	
	/**
	 * Projection of the aggregate contact's id and display name.
	 */
	public static final String[] contactProjection = {
	        Contacts._ID,
	        Contacts.DISPLAY_NAME
	};

	/**
	 * Column order is load-bearing: 0 is CONTACT_ID, 1 to 10 are DATA1 to DATA10, 11 is MIMETYPE
	 * and 12 is IS_PRIMARY. The reading loops use the raw indexes 0, 1, 11 and 12, and the entity
	 * helpers resolve names to these same positions through Columns.
	 */
	public static final String[] rawContactsProjection = {
	        RawContacts.CONTACT_ID,
	        RawContacts.Entity.DATA1,
	        RawContacts.Entity.DATA2,
	        RawContacts.Entity.DATA3,
	        RawContacts.Entity.DATA4,
	        RawContacts.Entity.DATA5,
	        RawContacts.Entity.DATA6,
	        RawContacts.Entity.DATA7,
	        RawContacts.Entity.DATA8,
	        RawContacts.Entity.DATA9,
	        RawContacts.Entity.DATA10,
	        RawContacts.Entity.MIMETYPE,
	        RawContacts.Entity.IS_PRIMARY
	};

	/**
	 * For name rows, DATA1 is the display name, DATA2 the given name, DATA3 the family name and
	 * DATA5 the middle name, matching NameRawEntity's table.
	 */
	public static final String[] nameProjection = {
	        RawContacts.Entity.DATA1,
	        RawContacts.Entity.DATA2,
	        RawContacts.Entity.DATA3,
	        RawContacts.Entity.DATA5
	};

	/**
	 * For phone rows, DATA3 is the label and DATA1 the number. The email and IM projections below
	 * use the same pair.
	 */
	public static final  String[] phoneNumberProjection = {
	        RawContacts.Entity.DATA3,
	        RawContacts.Entity.DATA1
	};
	
	/**
	 * For postal rows, DATA4 is street, DATA7 city, DATA8 region, DATA9 postcode and DATA10
	 * country, as in AddressRawEntity.
	 */
	public static final  String[] addressProjection = {
	        RawContacts.Entity.DATA3,
	        RawContacts.Entity.DATA4,
	        RawContacts.Entity.DATA5,
	        RawContacts.Entity.DATA6,
	        RawContacts.Entity.DATA7,
	        RawContacts.Entity.DATA8,
	        RawContacts.Entity.DATA9,
	        RawContacts.Entity.DATA10
	};

	 public static final String[] emailProjection = {
	        RawContacts.Entity.DATA3,
	        RawContacts.Entity.DATA1
	 };

	public static final String[] imProjection = {
	        RawContacts.Entity.DATA3,
	        RawContacts.Entity.DATA1
	};

	 /**
	  * For organization rows, DATA1 is company, DATA4 title, DATA5 department and DATA9 office
	  * location.
	  */
	 public static final String[] organizationProject = {
	        RawContacts.Entity.DATA1,
	        RawContacts.Entity.DATA4,
	        RawContacts.Entity.DATA5,
	        RawContacts.Entity.DATA9
	};
	 
	public static final  String[] urlsProjection = {
	        RawContacts.Entity.DATA1
	};
	
	public static final  String[] nickNameProjection = {
	        RawContacts.Entity.DATA1
	};
	
	/**
	 * DATA15 is the column that holds a photo row's image bytes.
	 */
	public static final  String[] photoProjection = {
	        RawContacts.Entity.DATA15
	};
	
	public static final  String[] noteProjection = {
	        RawContacts.Entity.DATA1
	};
	
	/**
	 * Names of rawContactsProjection's columns in the same order, so indexOf(name) is the cursor
	 * column index. For example, "DATA3" gives 3 and "MIMETYPE" gives 11. Only the entity helpers
	 * read it.
	 */
	private ArrayList<String> Columns;
	/**
	 * One helper per data kind, created with the manager and reused by every read. Each helper
	 * holds only its fixed lookup table.
	 */
	CommonRawEntity commonRawEntity = new CommonRawEntity();
	NameRawEntity nameEntity = new NameRawEntity();
	AddressRawEntity addressEntity = new AddressRawEntity();
	OrganizationRawEntity organizationEntity = new OrganizationRawEntity();
	
	public ContactManagerImpl(Context context){
		this.context = context;
		Columns = new ArrayList<String>();
		// Each add() must stay at the position its trailing number shows. Inserting a column into
		// rawContactsProjection without mirroring it here would shift every index that getIndex
		// returns.
		Columns.add("CONTACT_ID");									//0
		Columns.add("DATA1");  									//1
		Columns.add("DATA2");  									//2
		Columns.add("DATA3");  									//3
		Columns.add("DATA4");  									//4
		Columns.add("DATA5");  									//5
		Columns.add("DATA6");  									//6
		Columns.add("DATA7");  									//7
		Columns.add("DATA8");  									//8
		Columns.add("DATA9");  									//9
		Columns.add("DATA10"); 									//10
		Columns.add("MIMETYPE");  								//11
		Columns.add("IS_PRIMARY"); 								//12
	}
	
	@Override
	public void addContact(String param) throws Exception {

		// changeToContact either returns a Contact with all lists initialised or throws a
		// "failed:" exception. The loops below can therefore iterate without null checks.
		Contact contact = changeToContact(param);
		if(contact==null)
			throw new Exception("failed:Contact is null.");
		
		try {
			
			ContentValues values = new ContentValues();
			// Creates an empty raw contact with aggregation disabled, so the provider keeps this
			// raw contact separate rather than merging it with others. Every later Data row hangs
			// off its id.
			values.put(RawContacts.CONTACT_ID, 0);
			values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
			
			//Step 0. Insert RawContacts 
			Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			// parseId reads the numeric last path segment of the returned row URI. That id is
			// written as RAW_CONTACT_ID into every Data row below.
			long rawContactId = ContentUris.parseId(rawContactUri);
			
			// Name is optional. When the JSON had no "name" object, no StructuredName row is
			// written at all.
			if(contact.name!=null){
				//Step 1. Contact Name 추가 
				values.clear();
				// The same ContentValues is reused for every row. The clear() before each block
				// stops keys from an earlier row, such as a postal LABEL or the raw-contact
				// AGGREGATION_MODE, from being sent with the next insert.
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);	
				values.put(StructuredName.GIVEN_NAME, contact.name.givenName);
				values.put(StructuredName.FAMILY_NAME, contact.name.familyName);
				values.put(StructuredName.DISPLAY_NAME, contact.name.displayName);
				values.put(StructuredName.MIDDLE_NAME, contact.name.middleName);
				
				Uri uriName = context.getContentResolver().insert(Data.CONTENT_URI, values);	
				Log.e("StructuredName put", uriName.toString());
			}
			
			
			//Step 2. Address 추가 
			for(ContactAddress address : contact.addresses)
			{
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				// The caller's type text goes into LABEL unchanged, and TYPE gets a mapped
				// constant compared case-insensitively. For example, "home" gives TYPE_HOME, while
				// "cabin" or "" gives TYPE_OTHER with the text kept as label. type is never null
				// here because changeToContact defaults it to "".
				values.put(StructuredPostal.LABEL, address.type );
				if(address.type.equalsIgnoreCase("HOME"))
					values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME );
				else if(address.type.equalsIgnoreCase("WORK"))
					values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK );
				else 
					values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER );
				
				values.put(StructuredPostal.STREET, address.street);
			    // The JSON field "locality" is stored in the provider's CITY column and read back
			    // from DATA7 by AddressRawEntity.
			    values.put(StructuredPostal.CITY, address.locality);
			    values.put(StructuredPostal.REGION, address.region);
			    values.put(StructuredPostal.POSTCODE, address.postcode);
			    values.put(StructuredPostal.COUNTRY, address.country);
			    
				Uri uriAddress = context.getContentResolver().insert(Data.CONTENT_URI, values);	
				Log.e("StructuredPostal put", uriAddress.toString());
			    
			}
			
			//Step 3. Phone Number 추가
			for(ContactField phoneNumber : contact.phoneNumbers)
			{
				
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);	
		        values.put(Phone.LABEL, phoneNumber.type);
				
		        // Same mapping as addresses, plus "MOBILE" to TYPE_MOBILE. For example, "Mobile"
		        // gives TYPE_MOBILE, and "fax" gives TYPE_OTHER with label "fax".
		        if(phoneNumber.type.equalsIgnoreCase("HOME"))
		        	values.put(Phone.TYPE, Phone.TYPE_HOME);
		        else if(phoneNumber.type.equalsIgnoreCase("WORK"))
		        	values.put(Phone.TYPE, Phone.TYPE_WORK);
		        else if(phoneNumber.type.equalsIgnoreCase("MOBILE"))
		        	values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		        else
		        	values.put(Phone.TYPE, Phone.TYPE_OTHER);
		        
		        values.put(Phone.NUMBER, phoneNumber.value);
		        
				Uri uriPhone = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Phone put", uriPhone.toString());
			}
			
			//Step 4. Email 추가 
			for(ContactField email : contact.emails)
			{
				
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);	
		        values.put(Email.LABEL, email.type);
				
		        // Email recognises only HOME and WORK. Everything else, including "" for a missing
		        // type, becomes TYPE_OTHER.
		        if(email.type.equalsIgnoreCase("HOME"))
		        	values.put(Email.TYPE, Email.TYPE_HOME);
		        else if(email.type.equalsIgnoreCase("WORK"))
		        	values.put(Email.TYPE, Email.TYPE_WORK);
		        else
		        	values.put(Email.TYPE, Email.TYPE_OTHER);

		        values.put(Email.ADDRESS, email.value);
		        
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Email put", uri.toString());
			}
			
			//Step 5. IM 추가 
			for(ContactField im : contact.ims)
			{
				
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);	
		        values.put(Im.LABEL, im.type);
				
		        // IM rows use the home, work and other TYPE constants defined on Email, chosen by
		        // the same case-insensitive match.
		        if(im.type.equalsIgnoreCase("HOME"))
		        	values.put(Im.TYPE, Email.TYPE_HOME);
		        else if(im.type.equalsIgnoreCase("WORK"))
		        	values.put(Im.TYPE, Email.TYPE_WORK);
		        else
		        	values.put(Im.TYPE, Email.TYPE_OTHER);

		        // Im.DATA is the generic DATA1 column, which readers later return as the field's
		        // value.
		        values.put(Im.DATA, im.value);
		        
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Im put", uri.toString());
			}
			
			
			//Step 6. Organization 추가 
			for(ContactOrganization organization : contact.organizations)
			{
				
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);	
		        // Every organization row gets TYPE_WORK, whatever the input says. The parsed
		        // isPrimary flag is not written for any kind of row.
		        values.put(Organization.TYPE, Organization.TYPE_WORK);
				
		        values.put(Organization.COMPANY, organization.name);
		        values.put(Organization.TITLE, organization.title);
		        values.put(Organization.DEPARTMENT, organization.department);
		        values.put(Organization.OFFICE_LOCATION, organization.location);
		        
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Organization put", uri.toString());
			}
			
			
			//Step 7. Nickname
			if(contact.nickName!=null)
			{
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
				values.put(Nickname.NAME, contact.nickName);
				
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Nickname put", uri.toString());			
			}			
			
			//Step 8. Photo 추가 
			if(contact.photo!=null)
			{
				
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				values.put(Photo.PHOTO, contact.photo);
				
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Photo put", uri.toString());
				
			}
			
			//Step 9. Note 추가 
			if(contact.note!=null)
			{
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				values.put(Note.NOTE, contact.note);
				
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Note put", uri.toString());
			}
			
			//Step 10. URLS 추가 
			for(String url : contact.urls)
			{
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				values.put(Website.URL, url);
				
				Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Website put", uri.toString()); 
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw new Exception("failed:"+e.getMessage());
		} 
		
	}
	
	
	@Override
	public void deleteAllContacts() throws Exception {
		//RawContacts 및 연관된 테이블의 모든 레코드를 삭제함.
		try {
			// A null selection matches every raw contact visible to this resolver. The provider
			// flags them as DELETED, which is why both readers filter on DELETED=0.
			context.getContentResolver().delete(RAWCONTACTS_URI, null, null);
		} catch (Exception e) {
			// The provider's own exception is replaced with a fixed message, so its cause is not
			// passed on.
			throw new Exception("failed:cannot delete.");
		} 
		
	}
	
	
	@Override
	public void deleteContact(String id) throws Exception {
		
		//RawContacts 및 연관된 테이블의 레코드(where ID 기준)를 삭제함.
		try {
			// Matches on CONTACT_ID, not the raw contact _id, so every raw contact aggregated
			// under that contact is removed. The id is bound as a selection argument.
			context.getContentResolver().delete(
					RAWCONTACTS_URI, RawContacts.CONTACT_ID + " = ?",
					new String[] { id });
		} catch (Exception e) {
			throw new Exception("failed:cannot delete.");
		} 
		
	}
	

	//Contact Entity
	private Contact changeToContact(String param) throws Exception{
		
	    // Builds a Contact from the JSON text. Every list field is preset to an empty list before
	    // any key is read, so absent keys mean zero entries, never null. Each optional key is read
	    // only when present and non-null. Any JSON error is rethrown as
	    // Exception("failed:"+message). displayName is never read from the JSON, so it stays unset
	    // on parsed names.
	    JSONObject jContact = null;
		Contact contact = null;
		
		try {
			// Text that is not a JSON object fails here, before any field is read.
			jContact = new JSONObject(param);
			contact = new Contact();
			contact.addresses = new ArrayList<ContactAddress>();
			contact.organizations = new ArrayList<ContactOrganization>();
			contact.emails = new ArrayList<ContactField>();
			contact.phoneNumbers = new ArrayList<ContactField>();
			contact.ims = new ArrayList<ContactField>();
			contact.urls = new ArrayList<String>();
		} catch (Exception e) {
			throw new Exception("failed:" + e.getMessage());
		}
		
		if(jContact.has("name")&&!jContact.isNull("name")){
			contact.name = new ContactName();
			
			try {
				// The name value is turned back into text with optString and parsed again as its
				// own object. A non-object "name" therefore throws a JSONException, which is
				// wrapped.
				JSONObject jName = new JSONObject(jContact.optString("name"));
				
				if(jName.has("familyName")&&!jName.isNull("familyName"))
					contact.name.familyName = jName.getString("familyName");
				
				if(jName.has("givenName")&&!jName.isNull("givenName"))
					contact.name.givenName = jName.getString("givenName");
				
				if(jName.has("middleName")&&!jName.isNull("middleName"))
					contact.name.middleName = jName.getString("middleName");
				
			} 
			catch (JSONException e) {
				throw new Exception("failed:"+e.getMessage());
			}
				
		}
		
		if(jContact.has("addresses")&&!jContact.isNull("addresses")){
			try {
				JSONArray jAddresses = new JSONArray(jContact.optString("addresses"));
				int addressCount = jAddresses.length();
				// Replaces the preset empty list with one sized to the array. An empty array
				// leaves an empty list.
				contact.addresses = new ArrayList<ContactAddress>(addressCount);
				
				for (int i = 0; i < jAddresses.length(); i++) {
					JSONObject jAddress = jAddresses.getJSONObject(i);
					ContactAddress address = new ContactAddress();
					
					// isNull is true for a missing key as well as for an explicit null, so type is
					// never null. For example, {"street":"x"} gives type "", which addContact maps
					// to TYPE_OTHER. addContact and updateContact call equalsIgnoreCase on it.
					address.type = jAddress.isNull("type") ? "" : jAddress.optString("type");
					
					if(jAddress.has("street")&&!jAddress.isNull("street"))
						address.street = jAddress.optString("street");
					
					if(jAddress.has("locality")&&!jAddress.isNull("locality"))
						address.locality = jAddress.optString("locality");
					
					if(jAddress.has("region")&&!jAddress.isNull("region"))
						address.region = jAddress.optString("region");
					
					if(jAddress.has("postcode")&&!jAddress.isNull("postcode"))
						address.postcode = jAddress.optString("postcode");
					
					if(jAddress.has("country")&&!jAddress.isNull("country"))
						address.country = jAddress.optString("country");

					// optBoolean yields false when the key is absent, so entries default to
					// non-primary.
					address.isPrimary = jAddress.optBoolean("isPrimary");
					contact.addresses.add(address);
				}
				
			} catch (JSONException e) {
				throw new Exception("failed:"+e.getMessage());
			}
			
		}
		
		if(jContact.has("organizations")&&!jContact.isNull("organizations")){
			try {
				JSONArray jOrganizations = new JSONArray(jContact.optString("organizations"));
				int organizationCount = jOrganizations.length();
				contact.organizations = new ArrayList<ContactOrganization>(organizationCount);
				
				for (int i = 0; i < jOrganizations.length(); i++) {
					JSONObject jOrganization = jOrganizations.getJSONObject(i);
					ContactOrganization organization = new ContactOrganization();
					
					if(jOrganization.has("name")&&!jOrganization.isNull("name"))
						organization.name = jOrganization.optString("name");
					
					if(jOrganization.has("title")&&!jOrganization.isNull("title"))
						organization.title = jOrganization.optString("title");
					
					if(jOrganization.has("department")&&!jOrganization.isNull("department"))
						organization.department = jOrganization.optString("department");
					
					if(jOrganization.has("location")&&!jOrganization.isNull("location"))
						organization.location = jOrganization.optString("location");
					
					// Parsed like the addresses, but without a type field. Writers always use
					// TYPE_WORK.
					organization.isPrimary = jOrganization.optBoolean("isPrimary");
					contact.organizations.add(organization);
				}
				
			} catch (JSONException e) {
				throw new Exception("failed:"+e.getMessage());
			}
		}
		
		
		
		if(!jContact.isNull("emails")&&jContact.has("emails")){
			try {
				JSONArray jEmails = new JSONArray(jContact.optString("emails"));
				int emailCount = jEmails.length();
				contact.emails = new ArrayList<ContactField>(emailCount);
				
				for (int i = 0; i < jEmails.length(); i++) {
					JSONObject jEmail = jEmails.getJSONObject(i);
					ContactField email = new ContactField();
					
					// Same empty-string default for type as addresses, so the HOME/WORK mapping in
					// the writers always has a string to compare.
					email.type = jEmail.isNull("type") ? "" : jEmail.optString("type");
					
					if(jEmail.has("value")&&!jEmail.isNull("value"))
						email.value = jEmail.optString("value");
					
					email.isPrimary = jEmail.optBoolean("isPrimary");
					contact.emails.add(email);
				}
				
			} catch (JSONException e) {
				throw new Exception("failed:"+e.getMessage());
			}
		}
		
		
		
		if(!jContact.isNull("phoneNumbers")&&jContact.has("phoneNumbers")){
			try {
				JSONArray jPhoneNumbers = new JSONArray(jContact.optString("phoneNumbers"));
				int phoneNumberCount = jPhoneNumbers.length();
				contact.phoneNumbers = new ArrayList<ContactField>(phoneNumberCount);
				
				for (int i = 0; i < jPhoneNumbers.length(); i++) {
					JSONObject jPhoneNumber = jPhoneNumbers.getJSONObject(i);
					ContactField phoneNumber = new ContactField();
					
					// Phone entries follow the email pattern. A missing "value" leaves value null,
					// and that null is stored as the number.
					phoneNumber.type = jPhoneNumber.isNull("type") ? "" : jPhoneNumber.optString("type");
					
					if(jPhoneNumber.has("value")&&!jPhoneNumber.isNull("value"))
						phoneNumber.value = jPhoneNumber.optString("value");
					
					phoneNumber.isPrimary = jPhoneNumber.optBoolean("isPrimary");
					contact.phoneNumbers.add(phoneNumber);
				}
				
			} catch (Exception e) {
				throw new Exception("failed:"+e.getMessage());
			}
		}

		
		if(!jContact.isNull("ims")&&jContact.has("ims")){
			try {
				JSONArray jIms = new JSONArray(jContact.optString("ims"));
				int imCount = jIms.length();
				contact.ims = new ArrayList<ContactField>(imCount);
				
				for (int i = 0; i < jIms.length(); i++) {
					JSONObject jIm = jIms.getJSONObject(i);
					ContactField im = new ContactField();
					
					im.type = jIm.isNull("type") ? "" : jIm.optString("type");
					
					if(jIm.has("value")&&!jIm.isNull("value"))
						im.value = jIm.optString("value");
					
					im.isPrimary = jIm.optBoolean("isPrimary");
					contact.ims.add(im);
				}
				
			} catch (JSONException e) {
				throw new Exception("failed:"+e.getMessage());
			}
		}
		
		if(!jContact.isNull("urls")&&jContact.has("urls")){
			try {
				JSONArray jUrls = new JSONArray(jContact.optString("urls"));
				int urlsCount = jUrls.length();
				contact.urls = new ArrayList<String>(urlsCount);
				
				for (int i = 0; i < jUrls.length(); i++) {
					// URLs are plain strings in the array, not objects with type and value.
					String url = jUrls.getString(i);
					contact.urls.add(url);
				}
				
			} catch (JSONException e) {
				throw new Exception("failed:"+e.getMessage());
			}
			
		}
		
		// With a null fallback, an absent key leaves note and nickName null, which is what makes
		// their write steps optional.
		contact.note = jContact.optString("note", null);
		contact.nickName = jContact.optString("nickName", null);

		return contact;
	}
	

	@Override
	public ArrayList<Contact> getAllContacts() throws Exception {
		// Reads every non-deleted row of the entity view in one pass. Each row is one data item,
		// grouped into contactMap by CONTACT_ID. The first row seen for an ID creates a Contact
		// with empty lists, and later rows add to it. The MIME type picks which fields the row
		// fills.
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		HashMap<String, Contact> contactMap = new HashMap<String, Contact>();
		
		// Rows whose raw contact is flagged DELETED are skipped, so contacts removed through the
		// delete methods but not yet purged do not come back. The DESC sort orders rows, but the
		// returned list order comes from the map.
		Cursor cursor = context.getContentResolver().query(RAWCONTACTS_ENTITY_URI, 
				rawContactsProjection, RawContacts.DELETED + "=?", new String[] { "0" },
				RawContacts.CONTACT_ID + " DESC ");
		
		try {
			while(cursor.moveToNext()) {
				Contact contact;		
				// Fixed positions from rawContactsProjection: 0 is CONTACT_ID, 11 is MIMETYPE and
				// 12 is IS_PRIMARY.
				String contactID = cursor.getString(0);
				String mimeType = cursor.getString(11);
				String isPrimary = cursor.getString(12);
				
				// 이미 contactMap에 Contact 객체가 있으면 실행 
				if(contactMap.containsKey(contactID)) {
					contact = contactMap.get(contactID);
				}
				else {
					contact = new Contact();
					contact.id = contactID;
					contact.name = new ContactName();
					contact.addresses = new ArrayList<ContactAddress>();
					contact.organizations = new ArrayList<ContactOrganization>();
					contact.emails = new ArrayList<ContactField>();
					contact.ims = new ArrayList<ContactField>();
					contact.phoneNumbers = new ArrayList<ContactField>();
					contact.urls = new ArrayList<String>();
					contactMap.put(contactID, contact);
				}
				
				// getIndex maps displayName, givenName, familyName and middleName to cursor
				// indexes 1, 2, 3 and 5. If a contact has several name rows, the last one read
				// wins.
				if(mimeType.equalsIgnoreCase(StructuredName.CONTENT_ITEM_TYPE)) {
					contact.name.displayName = cursor.getString(nameEntity.getIndex("displayName"));
					contact.name.givenName = cursor.getString(nameEntity.getIndex("givenName"));
					contact.name.familyName = cursor.getString(nameEntity.getIndex("familyName"));
					contact.name.middleName = cursor.getString(nameEntity.getIndex("middleName"));
				}
				
				else if(mimeType.equalsIgnoreCase(StructuredPostal.CONTENT_ITEM_TYPE)) {
					ContactAddress address = new ContactAddress();
					// type reads DATA3, which is the postal LABEL. An address added with type
					// "home" therefore reads back as "home", not as the TYPE constant.
					// formattedAddress comes from DATA1.
					address.formattedAddress = cursor.getString(addressEntity.getIndex("formattedAddress"));
					address.type = cursor.getString(addressEntity.getIndex("type"));
					address.street = cursor.getString(addressEntity.getIndex("street"));
					address.locality = cursor.getString(addressEntity.getIndex("locality"));
					address.region = cursor.getString(addressEntity.getIndex("region"));
					address.postcode = cursor.getString(addressEntity.getIndex("postcode"));
					address.country = cursor.getString(addressEntity.getIndex("country"));
					// IS_PRIMARY arrives as text, and only "1" counts as primary.
					address.isPrimary = isPrimary.equals("1") ? true : false;
					contact.addresses.add(address);
				}
				
				else if(mimeType.equalsIgnoreCase(Organization.CONTENT_ITEM_TYPE)) {
					// Organization rows fill name, title, department and location from DATA1,
					// DATA4, DATA5 and DATA9. isPrimary is left at its default.
					ContactOrganization organization = new ContactOrganization();
					organization.name = cursor.getString(organizationEntity.getIndex("name"));
					organization.title = cursor.getString(organizationEntity.getIndex("title"));
					organization.department = cursor.getString(organizationEntity.getIndex("department"));
					organization.location = cursor.getString(organizationEntity.getIndex("location"));
					contact.organizations.add(organization);
				}
				
				else if(mimeType.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE) 
						|| mimeType.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)
						|| mimeType.equalsIgnoreCase(Im.CONTENT_ITEM_TYPE)) {
					
					ContactField contactField = new ContactField();
					// Phone, email and IM rows share a layout: type from DATA3 (the label) at
					// index 3, and value from DATA1 at index 1.
					contactField.type = cursor.getString(commonRawEntity.getIndex("type"));
					contactField.value = cursor.getString(commonRawEntity.getIndex("value"));
					contactField.isPrimary = isPrimary.equals("1") ? true : false;
					
					if(mimeType.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE))
						contact.phoneNumbers.add(contactField);
					
					else if(mimeType.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE))
						contact.emails.add(contactField);
					
					else if(mimeType.equalsIgnoreCase(Im.CONTENT_ITEM_TYPE))
						contact.ims.add(contactField);
				}
				
				else if(mimeType.equalsIgnoreCase(Website.CONTENT_ITEM_TYPE)) {
					// For website, nickname and note rows, the payload sits in DATA1, cursor index
					// 1. Rows of any other MIME type, such as photos, match no branch, so such a
					// contact still appears, with an empty name.
					String url = cursor.getString(1);
					contact.urls.add(url);
				}
				
				else if(mimeType.equalsIgnoreCase(Nickname.CONTENT_ITEM_TYPE)) {
					contact.nickName = cursor.getString(1);
				}
				
				else if(mimeType.equalsIgnoreCase(Note.CONTENT_ITEM_TYPE)) {
					contact.note = cursor.getString(1);
					//Photo도 상세한 정보를 저장하지 않는다면 프로젝션에 포함시키면 됨.
				}
			}
		}
		catch(Exception e) {
			// Any failure while walking rows is rethrown with the "failed:" prefix. The finally
			// block still closes the cursor first.
			throw new Exception("failed:"+e.getMessage());
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
		
		// HashMap iteration order decides the returned order, so callers must not rely on the
		// descending contact-ID sort.
		for(Contact c : contactMap.values())
		{
			contacts.add(c);
		}
		
		return contacts;
	}


	@Override
	public ArrayList<Contact> getContacts(String filter) throws Exception {
		
		// Works in two phases. First it turns each recognised, non-empty filter key into "( DATA1
		// LIKE ? AND MIMETYPE='…')", joins these with OR, and collects the CONTACT_ID of every
		// matching row. Then it reloads each distinct contact's rows and assembles a Contact the
		// same way getAllContacts does. For example, {"name":"ab","email":"cd"} yields args
		// ["0","%ab%","%cd%"], and a contact matches if either condition hits.
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		StringBuffer whereBuffer = new StringBuffer();
		ArrayList<String> whereArgs = new ArrayList<String>();
		Cursor cursor = null;
		int contactCount = 0;
		
		// Only a null or empty string is rejected. A filter of "{}" passes, selects every
		// non-deleted contact, and returns them all.
		if(filter==null || filter.equals("")) 
			throw new Exception("failed:filter is null.");
		
		try {
			
			JSONObject jFilter = new JSONObject(filter);
			String mimeType = null;
			// bound to the "deleted=?" placeholder
			whereArgs.add("0");
			
			//Filter 중 1개 이상이 Query조건이 된다.
			for(Iterator<String> iterator = jFilter.keys(); iterator.hasNext();) {
				
                String name = iterator.next();
				String value = jFilter.optString(name);
               
				// Keys whose value is the empty string add no condition, so {"name":""} behaves
				// like "{}".
				if(value!=null && !value.equals("")){
	                if(name.equals("name")){
	                    mimeType = MIMETYPE_NAME;
	                }
	                else if(name.equals("email")){
	                	mimeType = MIMETYPE_EMAIL;
	                }
	                else if(name.equals("phoneNumber")){
	                	mimeType = MIMETYPE_PHONENUMBER;
	                }
	                else if(name.equals("organization")){
	                	mimeType = MIMETYPE_ORGANIZATION;
	                }
	                else if(name.equals("address")){
	                	mimeType = MIMETYPE_ADDRESS;
	                }
	                else if(name.equals("im")){
	                	mimeType = MIMETYPE_IM;
	                }
	                else if(name.equals("urls")){
	                	mimeType = MIMETYPE_URLS;
	                }
	                else if(name.equals("note")){
	                	mimeType = MIMETYPE_NOTE;
	                }
	                else if(name.equals("photo")){
	                	mimeType = MIMETYPE_PHOTO;
	                }
	                else if(name.equals("nickName")){
	                	mimeType = MIMETYPE_NICKNAME;
	                }

	                // DATA1 carries each kind's main text: display name, email address, phone
	                // number, company, formatted address, URL, note or nickname. The user value is
	                // bound as a "%value%" substring pattern, and the MIME type is spliced into
	                // the text.
	                whereBuffer.append("( DATA1 LIKE ? AND MIMETYPE='" + mimeType + "')");
	                whereArgs.add("%" + value + "%");
	                // An OR follows every condition. The trailing one is stripped once the loop
	                // ends.
	                whereBuffer.append(" OR ");

				}
			}
			
			java.lang.String where = whereBuffer.toString().trim();

			// After trim the text ends in "OR", so removing those two characters leaves "( … ) ( …
			// )"-style conditions joined by OR with no dangling operator.
			if (where.endsWith("OR")) {
				where = where.substring(0, where.length()
						- "OR".length());
			}

			java.lang.String compWhere = null;
			// With no usable key, only the DELETED test remains, so every non-deleted contact
			// matches.
			if ((where == null) || "".equalsIgnoreCase(where.trim())) {
				compWhere = RawContacts.DELETED + "=?";
			} else {
				// The first "?" is DELETED, bound to the "0" added before the key loop. The LIKE
				// arguments follow in key order.
				compWhere = RawContacts.DELETED + "=?" + " AND (" + where + ")";
			}

			Log.d(TAG, "getContacts|where condition:" + compWhere);

			cursor = context.getContentResolver().query(RAWCONTACTS_ENTITY_URI, 
					new String[]{RawContacts.CONTACT_ID},
					compWhere, whereArgs.toArray(new String[whereArgs.size()]), null);

			// One slot per matching data row. A contact whose name and email both match appears
			// twice here until it is de-duplicated.
			String[] dupContactIDs = new String[cursor.getCount()];

			Log.d(TAG, "getContacts|dup contact count:" + cursor.getCount());

			while(cursor.moveToNext()) {
				dupContactIDs[contactCount++] = cursor.getString(0);
			}


			cursor.close();

			// De-duplication goes through a HashSet, so the contacts come back in no particular
			// order.
			String[] uniqContactIDs = getUniqueContactIDs(dupContactIDs);

			Log.d(TAG, "getContacts|uniq contact count:" + uniqContactIDs.length);
			
			for(String contactID : uniqContactIDs) {
				Contact contact;
				// Reloads all rows of one contact with the full projection, so the fixed indexes
				// 1, 11 and 12 and the entity helpers apply as in getAllContacts.
				cursor = context.getContentResolver().query(RAWCONTACTS_ENTITY_URI, rawContactsProjection, 
						RawContacts.CONTACT_ID + "='" + contactID + "'", null, null);
				
				contact = new Contact();
				contact.id = contactID;
				contact.name = new ContactName();
				contact.addresses = new ArrayList<ContactAddress>();
				contact.organizations = new ArrayList<ContactOrganization>();
				contact.emails = new ArrayList<ContactField>();
				contact.ims = new ArrayList<ContactField>();
				contact.phoneNumbers = new ArrayList<ContactField>();
				contact.urls = new ArrayList<String>();
				
				while(cursor.moveToNext()) {
					// mimeType is reused from the filter loop, now as the current row's type.
					mimeType = cursor.getString(11);
					String isPrimary = cursor.getString(12);

					if(mimeType.equalsIgnoreCase(StructuredName.CONTENT_ITEM_TYPE)) {
						contact.name.displayName = cursor.getString(nameEntity.getIndex("displayName"));
						contact.name.givenName = cursor.getString(nameEntity.getIndex("givenName"));
						contact.name.familyName = cursor.getString(nameEntity.getIndex("familyName"));
						contact.name.middleName = cursor.getString(nameEntity.getIndex("middleName"));
					}
					
					else if(mimeType.equalsIgnoreCase(StructuredPostal.CONTENT_ITEM_TYPE)) {
						ContactAddress address = new ContactAddress();
						address.formattedAddress = cursor.getString(addressEntity.getIndex("formattedAddress"));
						address.type = cursor.getString(addressEntity.getIndex("type"));
						address.street = cursor.getString(addressEntity.getIndex("street"));
						address.locality = cursor.getString(addressEntity.getIndex("locality"));
						address.region = cursor.getString(addressEntity.getIndex("region"));
						address.postcode = cursor.getString(addressEntity.getIndex("postcode"));
						address.country = cursor.getString(addressEntity.getIndex("country"));
						address.isPrimary = isPrimary.equals("1") ? true : false;
						contact.addresses.add(address);
					}
					
					else if(mimeType.equalsIgnoreCase(Organization.CONTENT_ITEM_TYPE)) {
						ContactOrganization organization = new ContactOrganization();
						organization.name = cursor.getString(organizationEntity.getIndex("name"));
						organization.title = cursor.getString(organizationEntity.getIndex("title"));
						organization.department = cursor.getString(organizationEntity.getIndex("department"));
						organization.location = cursor.getString(organizationEntity.getIndex("location"));
						contact.organizations.add(organization);
					}
					
					else if(mimeType.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE) 
							|| mimeType.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)
							|| mimeType.equalsIgnoreCase(Im.CONTENT_ITEM_TYPE)) {
						
						ContactField contactField = new ContactField();
						contactField.type = cursor.getString(commonRawEntity.getIndex("type"));
						contactField.value = cursor.getString(commonRawEntity.getIndex("value"));
						contactField.isPrimary = isPrimary.equals("1") ? true : false;
						
						if(mimeType.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE))
							contact.phoneNumbers.add(contactField);
						
						else if(mimeType.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE))
							contact.emails.add(contactField);
						
						else if(mimeType.equalsIgnoreCase(Im.CONTENT_ITEM_TYPE))
							contact.ims.add(contactField);
					}
					
					else if(mimeType.equalsIgnoreCase(Website.CONTENT_ITEM_TYPE)) {
						String url = cursor.getString(1);
						contact.urls.add(url);
					}
					
					else if(mimeType.equalsIgnoreCase(Nickname.CONTENT_ITEM_TYPE)) {
						contact.nickName = cursor.getString(1);
					}
					
					else if(mimeType.equalsIgnoreCase(Note.CONTENT_ITEM_TYPE)) {
						contact.note = cursor.getString(1);
					}
				}
				// Each contact's cursor is closed before the next contact's query opens.
				cursor.close();
				
				contacts.add(contact);
			}
			
		} catch (Exception e) {
			throw new Exception("failed:"+e.getMessage());
		}
		return contacts;
	}
	
	
	/**
	 * Updates an existing contact in place. It builds a getContacts filter from givenName, the
	 * first entry of each list, note and nickName, and takes the first contact returned; if there
	 * are several matches, which one comes first is not fixed. If nothing matches, it returns
	 * without changing anything or throwing. The nth list entry rewrites the contact's nth
	 * existing row of that kind by _id. Entries beyond the existing rows update nothing, since no
	 * new rows are inserted.
	 */
	public void updateContact(String param) throws Exception {
		
		// Malformed JSON throws straight from here, without the "failed:" wrapping used elsewhere.
		JSONObject jObj = new JSONObject(param);
		JSONObject filterObj = new JSONObject();
		
		for(Iterator<String> iterator = jObj.keys(); iterator.hasNext();) {
			String name = iterator.next();
	        if(name.equalsIgnoreCase("name")){
	        	// A "name" object must contain "givenName", or getString throws. Only the given
	        	// name is used to find the old contact.
	        	filterObj.put("name", jObj.getJSONObject(name).getString("givenName"));
	        }
	        if(name.equalsIgnoreCase("emails") && jObj.getJSONArray(name).length() > 0){
	        	// Only the first email value becomes a criterion. Because getContacts ORs
	        	// conditions, a contact sharing just that email is enough to match.
	        	filterObj.put("email", jObj.getJSONArray(name).getJSONObject(0).getString("value"));
	        }
	        if(name.equalsIgnoreCase("addresses") && jObj.getJSONArray(name).length() > 0){
	        	filterObj.put("address", jObj.getJSONArray(name).getJSONObject(0).getString("street"));
	        }
	        if(name.equalsIgnoreCase("ims") && jObj.getJSONArray(name).length() > 0){
	        	filterObj.put("im", jObj.getJSONArray(name).getJSONObject(0).getString("value"));
	        }
	        if(name.equalsIgnoreCase("phoneNumbers") && jObj.getJSONArray(name).length() > 0){
	        	filterObj.put("phoneNumber", jObj.getJSONArray(name).getJSONObject(0).getString("value"));
	        }
	        if(name.equalsIgnoreCase("urls") && jObj.getJSONArray(name).length() > 0){
	        	filterObj.put("urls", jObj.getJSONArray(name).getString(0));
	        }
	        if(name.equalsIgnoreCase("organizations") && jObj.getJSONArray(name).length() > 0){
	        	filterObj.put("organization", jObj.getJSONArray(name).getJSONObject(0).getString("name"));
	        }
	        if(name.equalsIgnoreCase("note")){
	        	filterObj.put("note", jObj.getString(name));
	        }
	        if(name.equalsIgnoreCase("nickName")){
	        	filterObj.put("nickName", jObj.getString(name));
	        }
		}
		
		// The same text is parsed again into a Contact so the update steps get defaulted types and
		// non-null lists.
		Contact contact = changeToContact(param);
		ArrayList<Contact> contacts = this.getContacts(filterObj.toString());
		
		//매칭되는 건이 1개 이상이라면 ID 1개를 가져옴
		if(contacts.size()>=1){
			Contact oldContact = contacts.get(0);
			Log.e(TAG, "Old Contact's ID: "+oldContact.id);
		
			if(contact==null)
				throw new Exception("failed:Contact is null.");
			
			try {
				
				ContentValues values = new ContentValues();
				// Each entry of a list changes the row of that kind at its own position.
				int row;
				
				if(contact.name!=null){
					//Step 1. Contact Name 업데이트  
					values.clear();
					values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
					values.put(StructuredName.GIVEN_NAME, contact.name.givenName);
					values.put(StructuredName.FAMILY_NAME, contact.name.familyName);
					values.put(StructuredName.DISPLAY_NAME, contact.name.displayName);
					values.put(StructuredName.MIDDLE_NAME, contact.name.middleName);
					
					// The selection from getWhereQueryForUpdate covers every name row of the old
					// contact, so all of them receive the new name values.
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, getWhereQueryForUpdate(oldContact.id, MIMETYPE_NAME), null);
					Log.e("StructuredName put", String.valueOf(count));
				}
				
				//Step 2. Address 업데이트 
				row = 0;
				for(ContactAddress address : contact.addresses)
				{
					values.clear();
					values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
					values.put(StructuredPostal.LABEL, address.type );
					if(address.type.equalsIgnoreCase("HOME"))
						values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME );
					else if(address.type.equalsIgnoreCase("WORK"))
						values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK );
					else 
						values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER );
					
					values.put(StructuredPostal.STREET, address.street);
				    values.put(StructuredPostal.CITY, address.locality);
				    values.put(StructuredPostal.REGION, address.region);
				    values.put(StructuredPostal.POSTCODE, address.postcode);
				    values.put(StructuredPostal.COUNTRY, address.country);
				    
					// Row positions are zero-based. For example, the second address in the JSON
					// (row 1) updates the contact's second postal row in _id order. If the contact
					// has only one postal row, the id is "-1" and the update count is 0.
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, Data._ID + "=?", new String[] { getDataIDForUpdate(oldContact.id, MIMETYPE_ADDRESS, row++) });	
					Log.e("StructuredPostal put", String.valueOf(count));
				    
				}
				
				//Step 3. Phone Number 업데이트
				row = 0;
				for(ContactField phoneNumber : contact.phoneNumbers)
				{
					values.clear();
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);	
			        values.put(Phone.LABEL, phoneNumber.type);
					
			        if(phoneNumber.type.equalsIgnoreCase("HOME"))
			        	values.put(Phone.TYPE, Phone.TYPE_HOME);
			        else if(phoneNumber.type.equalsIgnoreCase("WORK"))
			        	values.put(Phone.TYPE, Phone.TYPE_WORK);
			        else if(phoneNumber.type.equalsIgnoreCase("MOBILE"))
			        	values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			        else
			        	values.put(Phone.TYPE, Phone.TYPE_OTHER);
			        
			        values.put(Phone.NUMBER, phoneNumber.value);
			        
					// Phone entries are matched to existing phone rows by position in the same
					// way. The logged count is 1 when a row existed and 0 otherwise.
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, Data._ID + "=?", new String[] { getDataIDForUpdate(oldContact.id, MIMETYPE_PHONENUMBER, row++) });
					Log.e("Phone put", String.valueOf(count));
				}
				
				//Step 4. Email 업데이트
				row = 0;
				for(ContactField email : contact.emails)
				{
					values.clear();
					values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);	
			        values.put(Email.LABEL, email.type);

			        if(email.type.equalsIgnoreCase("HOME"))
			        	values.put(Email.TYPE, Email.TYPE_HOME);
			        else if(email.type.equalsIgnoreCase("WORK"))
			        	values.put(Email.TYPE, Email.TYPE_WORK);
			        else
			        	values.put(Email.TYPE, Email.TYPE_OTHER);

			        values.put(Email.ADDRESS, email.value);
			        
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, Data._ID + "=?", new String[] { getDataIDForUpdate(oldContact.id, MIMETYPE_EMAIL, row++) });
					Log.e("Email put", String.valueOf(count));
				}
				
				//Step 5. IM 업데이트 
				row = 0;
				for(ContactField im : contact.ims)
				{
					values.clear();
					values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);	
			        values.put(Im.LABEL, im.type);

			        if(im.type.equalsIgnoreCase("HOME"))
			        	values.put(Im.TYPE, Email.TYPE_HOME);
			        else if(im.type.equalsIgnoreCase("WORK"))
			        	values.put(Im.TYPE, Email.TYPE_WORK);
			        else
			        	values.put(Im.TYPE, Email.TYPE_OTHER);

			        values.put(Im.DATA, im.value);
			        
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, Data._ID + "=?", new String[] { getDataIDForUpdate(oldContact.id, MIMETYPE_IM, row++) });
					Log.e("Im put", String.valueOf(count));
				}
				
				
				//Step 6. Organization 업데이트 
				row = 0;
				for(ContactOrganization organization : contact.organizations)
				{	
					values.clear();
					values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);	
			        // As in addContact, organizations are always rewritten with TYPE_WORK.
			        values.put(Organization.TYPE, Organization.TYPE_WORK);

			        values.put(Organization.COMPANY, organization.name);
			        values.put(Organization.TITLE, organization.title);
			        values.put(Organization.DEPARTMENT, organization.department);
			        values.put(Organization.OFFICE_LOCATION, organization.location);
			        
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, Data._ID + "=?", new String[] { getDataIDForUpdate(oldContact.id, MIMETYPE_ORGANIZATION, row++) });
					Log.e("Organization put", String.valueOf(count));
				}
				
				
				//Step 7. Nickname 업데이트 
				if(contact.nickName!=null)
				{
					values.clear();
					values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
					values.put(Nickname.NAME, contact.nickName);

					// Updates every nickname row of the old contact at once, not by position.
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, getWhereQueryForUpdate(oldContact.id, MIMETYPE_NICKNAME), null);
					Log.e("Nickname put", String.valueOf(count));
				}			
				
				//Step 8. Photo 업데이트 
				if(contact.photo!=null)
				{
					values.clear();
					values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
					values.put(Photo.PHOTO, contact.photo);
					
					// Photo rows are updated only when the Contact carries a photo.
					// changeToContact never sets one.
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, getWhereQueryForUpdate(oldContact.id, MIMETYPE_PHOTO), null);
					Log.e("Photo put", String.valueOf(count));
				}
				
				//Step 9. Note 업데이트
				if(contact.note!=null)
				{
					values.clear();
					values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
					values.put(Note.NOTE, contact.note);
					
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, getWhereQueryForUpdate(oldContact.id, MIMETYPE_NOTE), null);
					Log.e("Note put", String.valueOf(count));
				}
				
				//Step 10. URLS 업데이트
				row = 0;
				for(String url : contact.urls)
				{
					values.clear();
					values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
					values.put(Website.URL, url);
					
					// URLs are matched to Website rows by position, like the other lists.
					int count = context.getContentResolver().update(Data.CONTENT_URI, values, Data._ID + "=?", new String[] { getDataIDForUpdate(oldContact.id, MIMETYPE_URLS, row++) });
					Log.e("Website put", String.valueOf(count));
				}
			} 
			catch (Exception e) {
				// Updates already applied before a failure stay in place. The error is rethrown
				// with the "failed:" prefix.
				Log.e(TAG, e.getMessage());
				throw new Exception("failed:"+e.getMessage());
			} 
		}
		
	}


	private String[] getUniqueContactIDs(String[] dupContactIDs) {
		
		// Converts the array to a HashSet, which drops repeated IDs. For example, ["7","3","7"]
		// gives two entries in unspecified order, and an empty array gives an empty result.
		List<String> list = Arrays.asList(dupContactIDs);
		Set<String> set = new HashSet<String>(list);
		
		String[] uniqContactIDs = new String[set.size()];
		set.toArray(uniqContactIDs);
		
		return uniqContactIDs;
		
	}
	
	//mimeType별로 공통적인 property에 대한 접근 (항상 rawContactsProjection 프로젝션을 사용하는 경우)
	private class CommonRawEntity {
		
		//DATA1과 프로퍼티 명칭이 매칭되어 있을때는 별도의 명칭을 붙이지 않고 CommonEntity에서 정의된 명칭을 사용
		public String[][] entity = new String[][] { 
				{ "DATA3", "type" },
				{ "DATA1", "value" },
				{ "IS_PRIMARY", "isPrimary"}
				};

		/**
		 * Finds the row whose second cell equals key, ignoring case, then maps that row's column
		 * name through Columns to a cursor index. For example, "type" gives "DATA3", which gives
		 * 3, and "isPrimary" gives 12. A key not in the table returns -1.
		 */
		public int getIndex(String key) {

			int index = -1;
			for (int i = 0; i < entity.length; i++) 
			{
				if (key.equalsIgnoreCase(entity[i][1])) 
				{
					index = Columns.indexOf(entity[i][0]);
					break;
				}
			}

			return index;
		}
		
	}
	
	
	private class AddressRawEntity {
		
		/**
		 * Property-to-column table for postal rows. For example, "postcode" resolves to DATA9 and
		 * so to index 9, and "locality" resolves to DATA7 and so to index 7.
		 */
		public String[][] entity = new String[][] { 
				{ "DATA3", "type" },
				{ "DATA1", "formattedAddress" },
				{ "DATA4", "street" },
				{ "DATA7", "locality" },
				{ "DATA8", "region" },
				{ "DATA9", "postcode" },
				{ "DATA10", "country" },
				{ "IS_PRIMARY", "isPrimary"}
				};

		/**
		 * Same lookup as CommonRawEntity, run over the postal table.
		 */
		public int getIndex(String key) {

			int index = -1;
			for (int i = 0; i < entity.length; i++) 
			{
				if (key.equalsIgnoreCase(entity[i][1])) 
				{
					index = Columns.indexOf(entity[i][0]);
					break;
				}
			}

			return index;
		}
	}
	
	
	private class NameRawEntity {
		/**
		 * Property-to-column table for name rows. For example, "middleName" gives DATA5 and so
		 * index 5. DATA4 is skipped.
		 */
		public String[][] entity = new String[][] { 
				{ "DATA1", "displayName" },
				{ "DATA2", "givenName" },
				{ "DATA3", "familyName" },
				{ "DATA5", "middleName"  }
				};

		/**
		 * Same lookup, run over the name table.
		 */
		public int getIndex(String key) {

			int index = -1;
			for (int i = 0; i < entity.length; i++) 
			{
				if (key.equalsIgnoreCase(entity[i][1])) 
				{
					index = Columns.indexOf(entity[i][0]);
					break;
				}
			}

			return index;
		}
	}
	
	
	private class OrganizationRawEntity {
		
		//후에 organization 타입 변경 작업 필요
		
		public String[][] entity = new String[][] { 
				{ "DATA1", "name" },
				{ "DATA4", "title" },
				{ "DATA5", "department" },
				{ "DATA9", "location" },
				{ "IS_PRIMARY", "isPrimary"}
				};

		/**
		 * Same lookup, run over the organization table. For example, "location" gives DATA9 and so
		 * index 9, and "name" gives index 1.
		 */
		public int getIndex(String key) {

			int index = -1;
			for (int i = 0; i < entity.length; i++) 
			{
				if (key.equalsIgnoreCase(entity[i][1])) 
				{
					index = Columns.indexOf(entity[i][0]);
					break;
				}
			}

			return index;
		}
		
	}

	
	private String getWhereQueryForUpdate(String id, String mimeType) throws Exception{
		
    	// Produces a raw selection with the id unquoted. For example, id "12" with MIMETYPE_NOTE
    	// gives "contact_id = 12 AND MIMETYPE = 'vnd.android.cursor.item/note'". updateContact
    	// passes it with null arguments.
    	return RawContacts.CONTACT_ID + " = " + id + " AND MIMETYPE = '" + mimeType + "'";
    	
	}

	// The id of the contact's row of that kind at the given position, in _id order, or "-1".
	private String getDataIDForUpdate(String id, String mimeType, int position) throws Exception{
		// Sorting by _id keeps positions stable across the repeated calls made for one list during
		// an update.
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[] { Data._ID },
				getWhereQueryForUpdate(id, mimeType), null, Data._ID);
		try {
			// moveToPosition fails when position is at or past the row count. For example, with
			// phone rows _id 40 and 41, position 1 gives "41" and position 2 gives "-1", which
			// matches no row. The finally block closes the cursor on every path.
			return cursor.moveToPosition(position) ? cursor.getString(0) : "-1";
		} finally {
			cursor.close();
		}
	}
	
}
