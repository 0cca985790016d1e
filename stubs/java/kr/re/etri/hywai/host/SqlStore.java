package kr.re.etri.hywai.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SQLite-backed part the stand-in providers of the phone's stores share: each maps a URI to
 * its table, and to a row when the URI names one.
 */
public abstract class SqlStore extends ContentProvider {
	protected SQLiteDatabase db;

	/** The table a URI names, and the condition its path adds: {table} or {table, column, value}. */
	protected abstract String[] route(Uri uri);

	/** Creates and seeds the tables. */
	protected abstract void create();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		create();
		return true;
	}

	protected static String where(String[] route, String selection) {
		if (route.length == 1) {
			return selection;
		}
		String condition = route[1] + " = ?";
		return (selection == null) ? condition : "(" + selection + ") AND " + condition;
	}

	protected static String[] args(String[] route, String[] selectionArgs) {
		if (route.length == 1) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		args.add(route[2]);
		return args.toArray(new String[0]);
	}

	protected long insert(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		return db.insert(table, null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] route = route(uri);
		return db.query(route[0], projection, where(route, selection), args(route, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(route(uri)[0], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] route = route(uri);
		return db.update(route[0], values, where(route, selection), args(route, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] route = route(uri);
		return db.delete(route[0], where(route, selection), args(route, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
