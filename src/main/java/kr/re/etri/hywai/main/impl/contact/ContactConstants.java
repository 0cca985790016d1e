/*
 * Gathers the Contacts provider URIs, column projections, MIME type strings and key names used to
 * read contact data. Rows in the Data table are told apart by their MIMETYPE column, and the
 * MIMETYPE_* strings are the values that column takes for each kind. This lets a row be matched to
 * the projection and keys for its kind. The plain string keys and nested classes name contact
 * record fields, with plural keys for collections and singular keys for their entries.
 */
package kr.re.etri.hywai.main.impl.contact;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

public class ContactConstants {

	/**
	 * Four views of the same contacts store: aggregated contacts, raw contacts, raw contacts
	 * joined with their data rows, and the data rows themselves.
	 */
	final static public Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
	final static public Uri RAWCONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
	final static public Uri RAWCONTACTS_ENTITY_URI = ContactsContract.RawContactsEntity.CONTENT_URI;
	final static public Uri CONTACT_DATA_URI = ContactsContract.Data.CONTENT_URI;
	
	final static public String[] contactProjection = new String[] {
		ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
	};		
	
	/**
	 * DATA1 to DATA10 change meaning with MIMETYPE, so one query can fetch rows of every kind and
	 * each row is decoded only after checking its MIMETYPE; IS_PRIMARY marks the default entry of
	 * a kind.
	 */
	final static public String[] rawContactsProjection = new String[] {
		ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.IS_PRIMARY
		, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3
		, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6
		, ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9
		, ContactsContract.Data.DATA10,
	};

	/**
	 * Indexes 0 to 3 follow the array order; these kind-specific names are aliases of generic DATA
	 * columns on the same Data row.
	 */
	final static public String[] nameProjection = new String[] {
		CommonDataKinds.StructuredName.DISPLAY_NAME,           //0
		CommonDataKinds.StructuredName.GIVEN_NAME,             //1
		CommonDataKinds.StructuredName.FAMILY_NAME,            //2
		CommonDataKinds.StructuredName.MIDDLE_NAME,            //3
	};
	
	final static public String[] phoneNumberProjection = new String[] {
		CommonDataKinds.Phone.LABEL,
		CommonDataKinds.Phone.NUMBER,				
	};

	/**
	 * Label first, then seven address parts at indexes 1 to 7, with COUNTRY last.
	 */
	final static public String[] addressProjection = new String[] {
		CommonDataKinds.StructuredPostal.LABEL,             //0
		CommonDataKinds.StructuredPostal.STREET,            //1
		CommonDataKinds.StructuredPostal.POBOX,             //2
		CommonDataKinds.StructuredPostal.NEIGHBORHOOD,      //3
		CommonDataKinds.StructuredPostal.CITY,              //4
		CommonDataKinds.StructuredPostal.REGION,            //5
		CommonDataKinds.StructuredPostal.POSTCODE,          //6
		CommonDataKinds.StructuredPostal.COUNTRY,           //7
	};      

	/**
	 * Email.DATA is the address itself, paired with its label.
	 */
	final static public String[] emailProjection = new String[] {
		CommonDataKinds.Email.LABEL,
		CommonDataKinds.Email.DATA,				
	};

	final static public String[] imProjection = new String[] {
		CommonDataKinds.Im.LABEL,
		CommonDataKinds.Im.DATA,				
	};

	/**
	 * Company, title, department and office location at indexes 0 to 3.
	 */
	final static public String[] organizationProject = new String[] {	
		CommonDataKinds.Organization.COMPANY,                     //0
		CommonDataKinds.Organization.TITLE,                       //1
		CommonDataKinds.Organization.DEPARTMENT,                  //2
		CommonDataKinds.Organization.OFFICE_LOCATION,             //3
	};

	final static public String[] urlsProjection = new String[] {
		CommonDataKinds.Website.URL,
	};

	final static public String[] nickNameProjection = new String[] {
		CommonDataKinds.Nickname.NAME,
	};

	/**
	 * PHOTO is the image blob stored on the photo data row.
	 */
	final static public String[] photoProjection = new String[] {
			CommonDataKinds.Photo.PHOTO,
	};

	final static public String[] noteProjection = new String[] {
		CommonDataKinds.Note.NOTE,
	};		


	/**
	 * Each is the CONTENT_ITEM_TYPE of one data kind, the exact string stored in a Data row's
	 * MIMETYPE column for that kind.
	 */
	final static public String MIMETYPE_ADDRESS = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_IM = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_NICKNAME = ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_NOTE = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_ORGANIZATION = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_PHONENUMBER = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
	final static public String MIMETYPE_URLS = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE;
	
	/**
	 * Plural keys name a collection and the singular beside each names one entry, e.g.
	 * phoneNumbers and phoneNumber.
	 */
	final static public String phoneNumbers = "phoneNumbers"; 
	final static public String phoneNumber = "phoneNumber";
	final static public String emails = "emails";
	final static public String email = "email";
	final static public String urls = "urls";
	final static public String url = "url";
	final static public String ims = "ims";
	final static public String im = "im";
	final static public String nickName = "nickName";
	final static public String note = "note";
	
	
	/**
	 * These are inner rather than static nested classes, but their fields are compile-time
	 * constants, so Name.givenName is usable without an outer instance.
	 */
	public final class Name {
		public final static String name = "name";
		public final static String displayName = "displayName";
		public final static String givenName = "givenName";
		public final static String middleName = "middleName";
		public final static String familyName = "familyName";
	}
	
	/**
	 * Address keys: the collection and entry names, the address parts, and the type and isPrimary
	 * keys kept beside them.
	 */
	public final class Address {
		public final static String addresses = "addresses";
		public final static String address = "address";
		
		public final static String formattedAddress = "formattedAddress";
		public final static String street = "street";
		public final static String locality = "locality";
		public final static String region = "region";
		public final static String postcode = "postcode";
		public final static String country = "country";
		
		public final static String type = "type";
		public final static String isPrimary = "isPrimary";
	}
	
	/**
	 * Generic keys for a single-value field; isPrimary is the same string Address and Organization
	 * use.
	 */
	public final class ContactField {
		public final static String type = "type";
		public final static String value = "value";
		public final static String isPrimary = "isPrimary";
	}
	
	/**
	 * Keys for the organizations collection, one organization entry and its fields.
	 */
	public final class Organization {
		public final static String organizations = "organizations";
		public final static String organization = "organization";
		
		public final static String name = "name";
		public final static String department = "department";
		public final static String location = "location";
		public final static String title = "title";
		
		public final static String isPrimary = "isPrimary";
	}
}
