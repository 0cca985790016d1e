/*
 * Reads, counts and deletes Android call-log entries through the ContentResolver, and starts phone
 * calls, taking JSON filters as input. getCallLogs turns a filter object into a selection with ?
 * arguments, queries newest first and maps each row into a CallLog. getCallLogCount runs one count
 * query per requested folder code. Folder codes are used as Calls.TYPE values, and call dates are
 * compared in epoch milliseconds, the unit Calls.DATE holds.
 */
package kr.re.etri.hywai.main.impl.telephony;

import static kr.re.etri.hywai.main.impl.telephony.TelephonyConstants.CALLLOG_CONTENT_URI;
import static kr.re.etri.hywai.main.impl.telephony.TelephonyConstants.QUERYOPR_AND;
import static kr.re.etri.hywai.main.impl.telephony.TelephonyConstants.callLogProjection;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kr.re.etri.hywai.main.impl.telephony.TelephonyConstants.CallLogFilter;
import kr.re.etri.hywai.main.impl.telephony.TelephonyConstants.DateFilter;
import kr.re.etri.hywai.main.impl.telephony.TelephonyConstants.Folder;
import kr.re.etri.hywai.telephony.CallLog;
import kr.re.etri.hywai.telephony.TelephonyManager;
import kr.re.etri.hywai.util.HyWAICommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephonyManagerImpl implements TelephonyManager {
	private final String TAG = TelephonyManagerImpl.class.getSimpleName();
	public Context context;
	
	public TelephonyManagerImpl(Context context) {
		this.context = context;
	}
	
	/**
	 * Each non-empty key adds one condition followed by QUERYOPR_AND. phoneNumber uses LIKE with %
	 * on both sides, folders adds an exact type unless it is all, duration sets a minimum, and
	 * callDate sets an optional from/to range. Any failure while the filter is built, including a
	 * non-numeric folder or a bad date, is reported as "failed:cannot parse filter."
	 */
	public ArrayList<CallLog> getCallLogs(String filter) throws Exception {
		ArrayList<CallLog> callLogs = new ArrayList<CallLog>();
		StringBuffer queryByBoolean = new StringBuffer();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
//		verify filter
		if (filter == null || filter.equals("")) {
			throw new Exception("failed:filter is null.");
		}
		
//		create where clause
		String where;
		try {
			JSONObject filterObj = new JSONObject(filter);
			for (Iterator<?> i = filterObj.keys(); i.hasNext();) {
				String key = (String) i.next();
				String value = filterObj.getString(key);
				
				if (value == null || value.equals("")) {
					continue;
				}
				if (key.equalsIgnoreCase(CallLogFilter.phoneNumber)) {//like
					queryByBoolean.append(Calls.NUMBER);
					queryByBoolean.append(" LIKE ");		
					queryByBoolean.append("?");
					whereArgs.add("%" + value + "%");
					queryByBoolean.append(" ");
					queryByBoolean.append(QUERYOPR_AND);
				} else if (key.equalsIgnoreCase(CallLogFilter.folders)) {
					int folderValue = Integer.parseInt(value);
					if (folderValue != Folder.all) {
						queryByBoolean.append(Calls.TYPE);
						queryByBoolean.append(" = ");		
						queryByBoolean.append("?");
						whereArgs.add(value);
						queryByBoolean.append(" ");
						queryByBoolean.append(QUERYOPR_AND);
					}
				} else if (key.equalsIgnoreCase(CallLogFilter.duration)) {//>=
					queryByBoolean.append(Calls.DURATION);
					queryByBoolean.append(" >= ");		
					queryByBoolean.append("?");
					whereArgs.add(value);
					queryByBoolean.append(" ");
					queryByBoolean.append(QUERYOPR_AND);
				} else if (key.equalsIgnoreCase(CallLogFilter.callDate)) {//btw
					// Either bound may be missing or null, and when both are, the key adds
					// nothing.
					JSONObject dateObj = new JSONObject(value);
					if (dateObj.isNull(DateFilter.from) && dateObj.isNull(DateFilter.to)) {
						continue;
					}
					if (!dateObj.isNull(DateFilter.from)) { //from date is transfered
						JSONObject fromDateObj = dateObj.getJSONObject(DateFilter.from);
						String fromStartDate = fromDateObj.getString(DateFilter.year)
								 +fromDateObj.getString(DateFilter.month)
								 +fromDateObj.getString(DateFilter.day)
								 +fromDateObj.getString(DateFilter.hour)
								 +fromDateObj.getString(DateFilter.min)
								 +fromDateObj.getString(DateFilter.sec);
						if (fromStartDate != null && !fromStartDate.equals("") 
								&& fromStartDate.length() == "yyyyMMddHHmmss".length()) {
							long fromEpochTime = 0;
							try {
								Date df = new SimpleDateFormat("yyyyMMddHHmmss").parse(fromStartDate);
								// The bound stays in milliseconds, parsed in the default time
								// zone, and goes into the SQL as a literal rather than an
								// argument.
								fromEpochTime = df.getTime();
							} catch (ParseException p) {
								throw new Exception("failed:cannot get fromEpochTime.");
							}
							queryByBoolean.append(Calls.DATE);
							queryByBoolean.append(" >= ");		
							queryByBoolean.append(fromEpochTime);
							queryByBoolean.append(" ");
							queryByBoolean.append(QUERYOPR_AND);
						}
					}
					if (!dateObj.isNull(DateFilter.to)) { //to date is transfered
						JSONObject toDateObj = dateObj.getJSONObject(DateFilter.to);
						String toStartDate = toDateObj.getString(DateFilter.year)
								+toDateObj.getString(DateFilter.month)
								+toDateObj.getString(DateFilter.day)
								+toDateObj.getString(DateFilter.hour)
								+toDateObj.getString(DateFilter.min)
								+toDateObj.getString(DateFilter.sec);
						if (toStartDate != null && !toStartDate.equals("") 
								&& toStartDate.length() == "yyyyMMddHHmmss".length()) {
							long toEpochTime = 0;
							try {
								Date dt = new SimpleDateFormat("yyyyMMddHHmmss").parse(toStartDate);
								toEpochTime = dt.getTime();
							} catch (ParseException p) {
								throw new Exception("failed:cannot get toEpochTime.");
							}
							queryByBoolean.append(Calls.DATE);
							queryByBoolean.append(" <= ");		
							queryByBoolean.append(toEpochTime);
							queryByBoolean.append(" ");
							queryByBoolean.append(QUERYOPR_AND);
						}
					}
				}
			}
	
			where = queryByBoolean.toString();
			// Only the exact trailing " AND " is removed, and the string is not trimmed. Example:
			// {"phoneNumber":"010","folders":"3"} gives number LIKE ? AND type = ? with the
			// arguments %010% and 3, in key order.
			if (where.endsWith(QUERYOPR_AND)) {
				where = where.substring(0, where.length() - QUERYOPR_AND.length());
			}
		} catch (Exception e) {
			throw new Exception("failed:cannot parse filter.");
		}
		
		if (where != null && !where.equals("")) {
			Log.e(TAG, "where:" + where);
		}
		
		// An empty selection is passed as null with no arguments, so every entry matches. Results
		// are sorted newest first.
		Cursor cursor = context.getContentResolver().query(CALLLOG_CONTENT_URI, callLogProjection 
				, (where != null && !where.equals("")) ? where : null
				, (where != null && !where.equals("")) ? whereArgs.toArray(new String[0]) : null
				, Calls.DATE + " DESC");
		Log.e(TAG, "log count:" + cursor.getCount());
		
		while (cursor.moveToNext()) {
			CallLog callLog = new CallLog();
			callLog.id = cursor.getString(0);
			callLog.phoneNumber = cursor.getString(1);
			// The date column holds epoch milliseconds, passed unchanged to
			// HyWAICommonUtil.getDate, and folder receives the raw Calls.TYPE number.
			callLog.callDate = HyWAICommonUtil.getDate(0, Long.parseLong(cursor.getString(2)));
			callLog.folder = cursor.getString(3);
			callLog.duration = cursor.getString(4);
			callLogs.add(callLog);
		}
		
		cursor.close();
		return callLogs;
	}
	
	/**
	 * Takes a JSON array of folder codes and returns one count per non-empty entry, in order. An
	 * unknown code adds -1 and an empty entry adds nothing, so the result can be shorter than the
	 * array. Example: ["0","3","7"] gives the total entries, the missed calls, then -1. A
	 * non-numeric entry throws NumberFormatException out of the method.
	 */
	public ArrayList<Integer> getCallLogCount(String folders) throws Exception {
		ArrayList<Integer> callLogCount = new ArrayList<Integer>();
		if (folders == null || folders.equals("")) {
			throw new Exception("failed:folder is null.");
		}
		
		JSONArray filterObj = null;
		try {
			filterObj = new JSONArray(folders);
		} catch (Exception e) {
			throw new Exception("failed:cannot parse filter.");
		}
		if (filterObj.length() == 0) {
			throw new Exception("failed:folder is null.");
		}
		
		Cursor cursor = null;
		for (int i = 0; i < filterObj.length(); i++) {
			String folderValue = filterObj.optString(i);
			
			if (folderValue == null || folderValue.equals("")) {
				continue;
			}
			
			int value = -1;
			
			// 0 stands for all call types
			if (Integer.parseInt(folderValue) == Folder.all) {
				value = 0;
			} else if (Integer.parseInt(folderValue) == Folder.recv) {
				value = Calls.INCOMING_TYPE;
			} else if (Integer.parseInt(folderValue) == Folder.init) {
				value = Calls.OUTGOING_TYPE;
			} else if (Integer.parseInt(folderValue) == Folder.miss) {
				value = Calls.MISSED_TYPE;
			} else {
				callLogCount.add(-1);
				continue;
			}
			
			// With no projection, and no selection for all, the row count of the query is the
			// count for that folder. Each cursor is closed before the next query.
			cursor = context.getContentResolver().query(CALLLOG_CONTENT_URI, null 
					, value == 0 ? null : Calls.TYPE + "=?"
					, value == 0 ? null : new String[] { String.valueOf(value) }, null);
			callLogCount.add(cursor.getCount());
			cursor.close();
		}
		
		return callLogCount;
	}
	
	/**
	 * Expects a JSON object whose id is the call-log _ID. An id with no matching entry deletes
	 * nothing.
	 */
	public void deleteCallLog(String callLog) throws Exception {
		if (callLog == null || callLog.equals("")) {
			throw new Exception("failed:callLog is null.");
		}
		
		String where;
		try {
			JSONObject callLogObj = new JSONObject(callLog);
			
			where = callLogObj.optString("id");

		} catch (JSONException e) {
			throw new Exception("failed:cannot parse callLog.");
		}
		
		if (where == null || where.equals("")) {
			throw new Exception("failed:callLog is null.");
		}
		
		context.getContentResolver().delete(CALLLOG_CONTENT_URI, Calls._ID + "=?", new String[] { where });
	}
	
	public void deleteAllCallLog(String folder) throws Exception {
		if (folder == null || folder.equals("")) {
			throw new Exception("failed:folder is null.");
		}
		
		// Integer.parseInt runs before the delete, so non-numeric text throws
		// NumberFormatException first. Code 0 passes a null selection and deletes every entry, and
		// any other code is written into the selection as the type value.
		context.getContentResolver().delete(CALLLOG_CONTENT_URI
				, Integer.parseInt(folder) == Folder.all ? null : Calls.TYPE + " = " + folder, null);
	}
	
	public void initCall(String callee) {
		// ACTION_CALL places the call to callee directly instead of opening the dialer, and it
		// needs the CALL_PHONE permission.
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + callee));
		context.startActivity(intent);
	}
}
