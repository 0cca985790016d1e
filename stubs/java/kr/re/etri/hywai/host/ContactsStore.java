package kr.re.etri.hywai.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts store (authority com.android.contacts): raw contacts, their
 * data rows and the raw_contact_entities view, computing what the real store computes and the
 * app reads back: a raw contact's contact_id, the name's display name, the address's formatted
 * form (again when its parts change), and deleted and is_primary defaulting to 0.
 */
public class ContactsStore extends SqlStore {
	private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7, data8,"
			+ " data9, data10, data11, data12, data13, data14, data15";

	@Override
	protected void create() {
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " deleted INTEGER DEFAULT 0, aggregation_mode INTEGER, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, data1, data2, data3, data4,"
				+ " data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)");
		db.execSQL("CREATE VIEW raw_contact_entities AS SELECT raw_contacts._id AS _id,"
				+ " raw_contacts.contact_id AS contact_id, raw_contacts.deleted AS deleted, data._id AS data_id,"
				+ " data.mimetype AS mimetype, data.is_primary AS is_primary, " + DATA_COLUMNS
				+ " FROM raw_contacts LEFT JOIN data ON data.raw_contact_id = raw_contacts._id");
	}

	@Override
	protected String[] route(Uri uri) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		// Only these three tables are served; the real contacts provider also answers contacts and
		// other URIs, which throw IllegalArgumentException here.
		if (!table.equals("raw_contacts") && !table.equals("data") && !table.equals("raw_contact_entities")) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		return (path.size() > 1) ? new String[] { table, "_id", path.get(1) } : new String[] { table };
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = route(uri)[0];
		long id;
		if (table.equals("raw_contacts")) {
			values.remove("contact_id");
			id = db.insert(table, null, values);
			// every raw contact is its own contact here
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		} else {
			id = db.insert(table, null, values);
			db.execSQL("UPDATE data SET contact_id = (SELECT contact_id FROM raw_contacts"
					+ " WHERE raw_contacts._id = data.raw_contact_id) WHERE _id = ?", new Object[] { id });
			derive();
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// an address's parts changed: its formatted form is computed anew
		if (StructuredPostal.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))
				&& !values.containsKey(StructuredPostal.FORMATTED_ADDRESS)) {
			values.putNull(StructuredPostal.FORMATTED_ADDRESS);
		}
		int count = super.update(uri, values, selection, selectionArgs);
		derive();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] route = route(uri);
		if (route[0].equals("raw_contacts")) {
			List<String> ids = new ArrayList<String>();
			try (Cursor cursor = db.query("raw_contacts", new String[] { "_id" }, where(route, selection),
					args(route, selectionArgs), null, null, null)) {
				while (cursor.moveToNext()) {
					ids.add(cursor.getString(0));
				}
			}
			for (String id : ids) {
				db.delete("data", "raw_contact_id = ?", new String[] { id });
				db.delete("raw_contacts", "_id = ?", new String[] { id });
			}
			return ids.size();
		}
		return super.delete(uri, selection, selectionArgs);
	}

	/** Fills a name's display name and an address's formatted form where they are not given. */
	private void derive() {
		try (Cursor cursor = db.query("data", new String[] { "_id", "mimetype", "data2", "data5", "data3", "data4",
				"data7", "data8", "data9", "data10" }, "data1 IS NULL AND mimetype IN (?, ?)",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE }, null, null, null)) {
			while (cursor.moveToNext()) {
				boolean name = cursor.getString(1).equals(StructuredName.CONTENT_ITEM_TYPE);
				List<String> parts = new ArrayList<String>();
				// A name's display name joins only given, middle and family names (data2, data5,
				// data3) with spaces, while the real provider also takes in prefix and suffix. An
				// address joins street, city, region, postcode and country (data4, data7 to
				// data10) with ", ", skipping null or empty parts.
				for (int i = name ? 2 : 5; i < (name ? 5 : 10); i++) {
					if (cursor.getString(i) != null && !cursor.getString(i).isEmpty()) {
						parts.add(cursor.getString(i));
					}
				}
				ContentValues derived = new ContentValues();
				derived.put("data1", String.join(name ? " " : ", ", parts));
				db.update("data", derived, "_id = ?", new String[] { cursor.getString(0) });
			}
		}
	}
}
