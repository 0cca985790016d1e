/*
 * Stores tasks in a local SQLite table and offers add, update, query and delete operations that
 * take JSON strings. SQLiteOpenHelper creates the table through onCreate the first time a database
 * is requested, and each operation then fetches a writable or readable database itself. Incoming
 * JSON is copied into a Task, empty fields are dropped, and the due date is turned from six parts
 * into epoch seconds before it is written. getTasks builds a WHERE clause with ? arguments from a
 * JSON filter and turns stored seconds back into dates for output.
 */
package kr.re.etri.hywai.main.impl.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kr.re.etri.hywai.task.Task;
import kr.re.etri.hywai.task.TaskManager;
import kr.re.etri.hywai.util.HyWAICommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskManagerImpl extends SQLiteOpenHelper implements TaskManager {
	Context context;
	SQLiteDatabase db;
	
	public TaskManagerImpl(Context context) {
		super(context, TaskConstants.DB_NAME, null, TaskConstants.DB_VERSION);
		
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors from table creation are printed and not passed on to the caller of
		// getWritableDatabase or getReadableDatabase.
		try {
			createTaskTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The CREATE commits only if execSQL returns; otherwise endTransaction in the finally block
	 * rolls it back. IF NOT EXISTS turns a repeated call into a no-op.
	 */
	private void createTaskTable(SQLiteDatabase db) throws Exception {
		db.beginTransaction();
		try {
			// _id is the key that updateTask and deleteTask match against.
			String sql = "CREATE TABLE IF NOT EXISTS " + TaskConstants.TABLE_NAME + " (" +
									 		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
									 		TaskConstants.Task.priority + " INTEGER," +
									 		TaskConstants.Task.note + " TEXT," +
									 		TaskConstants.Task.summary + " TEXT," +
									 		"duedate INTEGER," +
									 		TaskConstants.Task.status + " INTEGER" +			
									 		");";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new Exception("failed:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * Requires a dueDate object with all six parts, or getJSONObject or getString throws. The
	 * other fields are optional because optString yields an empty string for a missing key.
	 */
	public void addTask(String task) throws Exception {
		if (task == null || task.equals("")) {
			throw new Exception("failed:task is null.");
		}

		Task t = new Task();
		ContentValues values = new ContentValues();
		
		try {
			JSONObject obj = new JSONObject(task); 
			t.note = obj.optString(TaskConstants.Task.note);
			t.priority = obj.optString(TaskConstants.Task.priority);
			t.status = obj.optString(TaskConstants.Task.status);
			t.summary = obj.optString(TaskConstants.Task.summary);
			
			JSONObject dueDate = obj.getJSONObject(TaskConstants.Task.dueDate);
			// Example: year 2014, month 03, day 07, hour 09, min 05, sec 00 gives 20140307090500.
			// A month written as 3 gives 13 characters, and the due date is then left out of the
			// row.
			t.dueDate = dueDate.getString(TaskConstants.DueDate.year)
									+ dueDate.getString(TaskConstants.DueDate.month)
									+ dueDate.getString(TaskConstants.DueDate.day)
									+ dueDate.getString(TaskConstants.DueDate.hour)
									+ dueDate.getString(TaskConstants.DueDate.min)
									+ dueDate.getString(TaskConstants.DueDate.sec);
		} catch (JSONException e) {
			throw new Exception("failed" + e.getMessage());
		}

		if (t.dueDate != null && !t.dueDate.equals("") 
				&& t.dueDate.length() == "yyyyMMddHHmmss".length()) {
			long dueEpochTime = 0;
			try {
				// The string is parsed in the device's default time zone, and dividing by 1000
				// stores whole seconds since the epoch, the unit getTasks compares against. The
				// parser is lenient by default, so an out-of-range part such as month 13 rolls
				// over instead of failing.
				Date ds = new SimpleDateFormat("yyyyMMddHHmmss").parse(t.dueDate);
				dueEpochTime = ds.getTime() / 1000;			
			} catch (ParseException p) {
				throw new Exception("failed:cannot get fromEpochTime.");
			}
			values.put(TaskConstants.Task.dueDate, dueEpochTime);
		}
		// Empty values are not put, so those columns stay NULL in the new row.
		if (t.note != null && !t.note.equals("")) {
			values.put(TaskConstants.Task.note, t.note);
		}
		if (t.priority != null && !t.priority.equals("")) {
			values.put(TaskConstants.Task.priority, t.priority);
		}
		if (t.status != null && !t.status.equals("")) {
			values.put(TaskConstants.Task.status, t.status);
		}
		if (t.summary != null && !t.summary.equals("")) {
			values.put(TaskConstants.Task.summary, t.summary);
		}
		
		try {
			this.getWritableDatabase().insert(TaskConstants.TABLE_NAME, null, values);
		} catch (SQLException e) {
			throw new Exception("failed:" + e.getMessage());
		}

	}

	/**
	 * Only fields that are present and non-empty in the JSON are written, so other columns keep
	 * their stored values and a field cannot be cleared to empty this way.
	 */
	public void updateTask(String task) throws Exception {
		Task t = new Task();
		ContentValues values = new ContentValues();
		
		if (task == null || task.equals("")) {
			throw new Exception("failed:task is null.");
		}

		try {
			JSONObject obj = new JSONObject(task); 
			t.id = obj.optString(TaskConstants.Task.id);
			// This exception is caught by the Exception handler below and rethrown with a
			// "failed:" prefix.
			if (t.id.equals("")) {
				throw new Exception("id is null.");
			}
			JSONObject dueDate = obj.optJSONObject(TaskConstants.Task.dueDate);
			// Concatenation binds tighter than the conditional, so the whole sum is the else
			// branch. Missing parts become empty strings, and the shorter result fails the length
			// check below, so the stored due date is left unchanged.
			t.dueDate = (dueDate == null) ? "" : dueDate.optString(TaskConstants.DueDate.year)
									+ dueDate.optString(TaskConstants.DueDate.month)
									+ dueDate.optString(TaskConstants.DueDate.day)
									+ dueDate.optString(TaskConstants.DueDate.hour)
									+ dueDate.optString(TaskConstants.DueDate.min)
									+ dueDate.optString(TaskConstants.DueDate.sec);
			t.note = obj.optString(TaskConstants.Task.note);
			t.priority = obj.optString(TaskConstants.Task.priority);
			t.status = obj.optString(TaskConstants.Task.status);
			t.summary = obj.optString(TaskConstants.Task.summary);
		} catch (JSONException e) {
			throw new Exception("failed" + e.getMessage());
		} catch (Exception e) {
			throw new Exception("failed:" + e.getMessage());
		}

		if (t.dueDate.length() == "yyyyMMddHHmmss".length()) {
			try {
				values.put(TaskConstants.Task.dueDate, new SimpleDateFormat("yyyyMMddHHmmss").parse(t.dueDate).getTime() / 1000);
			} catch (ParseException p) {
				throw new Exception("failed:cannot get dueEpochTime.");
			}
		}
		if (t.note != null && !t.note.equals("")) {
			values.put(TaskConstants.Task.note, t.note);
		}
		if (t.priority != null && !t.priority.equals("")) {
			values.put(TaskConstants.Task.priority, t.priority);
		}
		if (t.status != null && !t.status.equals("")) {
			values.put(TaskConstants.Task.status, t.status);
		}
		if (t.summary != null && !t.summary.equals("")) {
			values.put(TaskConstants.Task.summary, t.summary);
		}

		try {
			// An id with no matching row updates nothing and raises no error.
			this.getWritableDatabase().update(TaskConstants.TABLE_NAME, values, "_id=?", new String[] {t.id});
		} catch (SQLException e) {
			throw new Exception("failed:" + e.getMessage());
		}
	}

	/**
	 * Each non-empty filter key adds one condition, and the conditions are joined with AND. Keys
	 * are matched case-insensitively, and an unknown key adds only a space. Text fields use LIKE
	 * with the value wrapped in %, and dueDate takes a from/to range. A filter with no usable keys
	 * returns every task.
	 */
	public ArrayList<Task> getTasks(String filter) throws Exception {
		if (filter == null || filter.equals("")) {
			throw new Exception("failed:filter is null.");
		}

		StringBuffer queryByBoolean = new StringBuffer();
		ArrayList<String> whereArgs = new ArrayList<String>();
		JSONObject filterObj = null;
		try {
			filterObj = new JSONObject(filter);
		} catch (JSONException e) {
			throw new Exception("failed:" + e.getMessage());
		}

		for (Iterator<String> i = filterObj.keys(); i.hasNext();) {
			String key = i.next();
			// For the nested dueDate object, getString returns its JSON text, which is parsed
			// again below. A JSONException thrown here or during the dueDate parsing is not
			// wrapped.
			String value = filterObj.getString(key);
			if (value == null || value.equals("")) {
				continue;
			}
			queryByBoolean.append(" ");
			if (key.equalsIgnoreCase(TaskConstants.Task.note)) {
				queryByBoolean.append(TaskConstants.Task.note);
				queryByBoolean.append(" LIKE ");		
				queryByBoolean.append("?");
				// Each ? mark and its argument are appended together, so whereArgs stays in step
				// with the placeholders whatever order the keys arrive in.
				whereArgs.add("%" + value + "%");
				queryByBoolean.append(" ");
				queryByBoolean.append(" AND ");
			} else if (key.equalsIgnoreCase(TaskConstants.Task.summary)) {
				queryByBoolean.append(TaskConstants.Task.summary);
				queryByBoolean.append(" LIKE ");		
				queryByBoolean.append("?");
				whereArgs.add("%" + value + "%");
				queryByBoolean.append(" ");
				queryByBoolean.append(" AND ");
			} else if (key.equalsIgnoreCase(TaskConstants.Task.priority)) {//priority is of matching type
				queryByBoolean.append(TaskConstants.Task.priority);
				queryByBoolean.append("=");		
				queryByBoolean.append("?");
				whereArgs.add(value);
				queryByBoolean.append(" ");
				queryByBoolean.append(" AND ");
			} else if (key.equalsIgnoreCase(TaskConstants.Task.status)) {
				queryByBoolean.append(TaskConstants.Task.status);
				queryByBoolean.append("=");
				queryByBoolean.append("?");
				whereArgs.add(value);
				queryByBoolean.append(" ");
				queryByBoolean.append(" AND ");
			} else if (key.equalsIgnoreCase(TaskConstants.Task.dueDate)) {
				JSONObject dateObj = new JSONObject(value);
				// Both from and to must be present, each with all six parts, or getJSONObject or
				// getString throws.
				JSONObject fromDateObj = dateObj.getJSONObject(TaskConstants.Filter.from);
				JSONObject toDateObj = dateObj.getJSONObject(TaskConstants.Filter.to);

				String fromStartDate = fromDateObj.getString(TaskConstants.DueDate.year)
						+fromDateObj.getString(TaskConstants.DueDate.month)
						+fromDateObj.getString(TaskConstants.DueDate.day)
						+fromDateObj.getString(TaskConstants.DueDate.hour)
						+fromDateObj.getString(TaskConstants.DueDate.min)
						+fromDateObj.getString(TaskConstants.DueDate.sec);
				String toStartDate = toDateObj.getString(TaskConstants.DueDate.year)
						+toDateObj.getString(TaskConstants.DueDate.month)
						+toDateObj.getString(TaskConstants.DueDate.day)
						+toDateObj.getString(TaskConstants.DueDate.hour)
						+toDateObj.getString(TaskConstants.DueDate.min)
						+toDateObj.getString(TaskConstants.DueDate.sec);

				if (fromStartDate != null && !fromStartDate.equals("") 
						&& fromStartDate.length() == "yyyyMMddHHmmss".length()) {
					long fromEpochTime = 0;
					try {
						Date df = new SimpleDateFormat("yyyyMMddHHmmss").parse(fromStartDate);
						fromEpochTime = df.getTime() / 1000;			
					} catch (ParseException p) {
						throw new Exception("failed:cannot get fromEpochTime.");
					}
					queryByBoolean.append(TaskConstants.Task.dueDate);
					queryByBoolean.append(" >= ");		
					// The bound goes into the SQL as a literal number of seconds, not as a bound
					// argument.
					queryByBoolean.append(fromEpochTime);
					queryByBoolean.append(" ");
					queryByBoolean.append(" AND ");
				}

				if (toStartDate != null && !toStartDate.equals("") 
						&& toStartDate.length() == "yyyyMMddHHmmss".length()) {
					long toEpochTime = 0;
					try {
						Date dt = new SimpleDateFormat("yyyyMMddHHmmss").parse(toStartDate);
						toEpochTime = dt.getTime() / 1000;
					} catch (ParseException p) {
						throw new Exception("failed:cannot get toEpochTime.");
					}
					queryByBoolean.append(TaskConstants.Task.dueDate);
					queryByBoolean.append(" <= ");		
					queryByBoolean.append(toEpochTime);
					queryByBoolean.append(" ");
					queryByBoolean.append(" AND ");
				}
			}
		}

		// Every condition ends with AND, so the trimmed text ends with that word and it is cut
		// off. Example: {"note":"milk","status":"1"} builds note LIKE ? AND status=? AND, which
		// becomes note LIKE ? AND status=? with the arguments %milk% and 1.
		String where = queryByBoolean.toString().trim();
		String AND = "AND";
		if (where.endsWith(AND)) {
			where = where.substring(0, where.length() - AND.length());
		}

		Cursor cursor = null;
		ArrayList<Task> tasks = null;
		try {
			String selectQuery = "SELECT _id, "
					+ TaskConstants.Task.priority + ", " 
					+ TaskConstants.Task.note + ", "
					+ TaskConstants.Task.summary + ", "
					+ "duedate, "
					+ TaskConstants.Task.status 
					+ " FROM " + TaskConstants.TABLE_NAME 
					+ (where.equals("") ? "" : " where " + where);

			cursor = this.getReadableDatabase().rawQuery(selectQuery, whereArgs.toArray(new String[0]));
		} catch (Exception e) {
			throw new Exception("failed:" + e.getMessage());
		}
		
		if (cursor != null) {
			tasks = new ArrayList<Task>(cursor.getCount());
			while (cursor.moveToNext()) {
				Task t = new Task();
				// Column indexes follow the SELECT list: 0 _id, 1 priority, 2 note, 3 summary, 4
				// duedate, 5 status.
				t.id = cursor.getString(0);
				t.priority = cursor.getString(1);
				t.note = cursor.getString(2);
				t.summary = cursor.getString(3);
				// Stored seconds are multiplied back to milliseconds for HyWAICommonUtil.getDate,
				// and a NULL due date stays null.
				t.dueDate = cursor.isNull(4) ? null : HyWAICommonUtil.getDate(0, cursor.getLong(4) * 1000);
				t.status = cursor.getString(5);
				tasks.add(t);
			}
			cursor.close();
		}
		return tasks;
	}

	/**
	 * Deletes the row whose _id equals id. An unknown id removes nothing and raises no error.
	 */
	public void deleteTask(String id) throws Exception {
		if (id == null || id.equals("")) {
			throw new Exception("failed:id is null.");
		}

		try {
			this.getWritableDatabase().delete(TaskConstants.TABLE_NAME, "_id=?", new String[] {id});
		} catch (SQLException e) {
			throw new Exception("failed:" + e.getMessage());
		}
	}
}
