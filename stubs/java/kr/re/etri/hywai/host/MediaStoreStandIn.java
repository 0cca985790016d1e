package kr.re.etri.hywai.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone's media store (authority media): audio, images and video kept apart by
 * volume (internal, external) and type, with date_added and date_modified set in seconds, a few
 * files of each to start with, and the files' content kept in the app's cache, whose size fills
 * _size.
 */
public class MediaStoreStandIn extends SqlStore {
	private static final String[] VOLUMES = { "internal", "external" };
	private static final String[] TYPES = { "audio", "images", "video" };

	@Override
	protected void create() {
		for (String volume : VOLUMES) {
			for (String type : TYPES) {
				db.execSQL("CREATE TABLE " + volume + "_" + type + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " _display_name TEXT, title TEXT, description TEXT, _size INTEGER, date_added INTEGER,"
						+ " date_modified INTEGER, mime_type TEXT, album TEXT, artist TEXT, duration INTEGER,"
						+ " is_pending INTEGER DEFAULT 0, _data TEXT)");
			}
		}
		long now = System.currentTimeMillis() / 1000;
		long day = 24 * 3600;
		media("internal_audio", "alarm.ogg", 12000, now - 30 * day, "audio/ogg", "System", "Android", 3000);
		media("external_audio", "morning.mp3", 3000000, now - 3 * day, "audio/mpeg", "Sunrise", "The Larks", 180000);
		media("external_audio", "evening.mp3", 4000000, now - day, "audio/mpeg", "Sunset", "The Owls", 240000);
		media("external_images", "beach.jpg", 2000000, now - 2 * day, "image/jpeg", null, null, 0);
		media("external_images", "garden.png", 1000000, now - day, "image/png", null, null, 0);
		media("external_video", "trip.mp4", 50000000, now - 5 * day, "video/mp4", null, null, 60000);
		media("external_video", "party.mp4", 80000000, now - day, "video/mp4", null, null, 90000);
	}

	private void media(String table, String name, long size, long date, String mimeType, String album,
			String artist, long duration) {
		ContentValues values = new ContentValues();
		values.put("_display_name", name);
		values.put("_size", size);
		values.put("date_added", date);
		values.put("date_modified", date);
		values.put("mime_type", mimeType);
		values.put("album", album);
		values.put("artist", artist);
		values.put("duration", duration);
		db.insert(table, null, values);
	}

	@Override
	protected String[] route(Uri uri) {
		// /<volume>/<type>/media[/<id>]
		List<String> path = uri.getPathSegments();
		String volume = path.get(0).equals("internal") ? "internal" : "external";
		if (path.size() < 3 || !List.of(TYPES).contains(path.get(1))) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		String table = volume + "_" + path.get(1);
		return (path.size() > 3) ? new String[] { table, "_id", path.get(3) } : new String[] { table };
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long now = System.currentTimeMillis() / 1000;
		if (!values.containsKey("date_added")) {
			values.put("date_added", now);
		}
		if (!values.containsKey("date_modified")) {
			values.put("date_modified", now);
		}
		return ContentUris.withAppendedId(uri, db.insert(route(uri)[0], null, values));
	}

	/** Reads the size of each stored file into its row before the rows are read. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = route(uri)[0];
		try (Cursor rows = db.query(table, new String[] { "_id" }, null, null, null, null, null)) {
			while (rows.moveToNext()) {
				File file = file(table, rows.getString(0));
				if (file.exists()) {
					db.execSQL("UPDATE " + table + " SET _size = ? WHERE _id = ?", new Object[] { file.length(), rows.getString(0) });
				}
			}
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	private static File file(String table, String id) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + table + "-" + id);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String[] route = route(uri);
		return ParcelFileDescriptor.open(file(route[0], route[2]), ParcelFileDescriptor.parseMode(mode));
	}
}
