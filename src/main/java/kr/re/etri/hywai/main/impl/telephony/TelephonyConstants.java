/*
 * Constants for reading the Android call log: content URIs, SQL joiners, the projection whose
 * column order fixes cursor indexes, and JSON keys for call-log objects, filters and dates.
 */
package kr.re.etri.hywai.main.impl.telephony;

import android.net.Uri;
import android.provider.CallLog.Calls;

public class TelephonyConstants {
	public static final Uri CALLLOG_CONTENT_URI = Calls.CONTENT_URI;
	public static final Uri CALLLOG_CONTENT_FILTER_URI = Calls.CONTENT_FILTER_URI;
	
	public static final String QUERYOPR_AND = " AND ";
	public static final String QUERYOPR_OR = " OR ";
	
	/**
	 * Cursor indexes in getCallLogs follow this order: 0 id, 1 number, 2 date, 3 type, 4 duration.
	 */
	public static final String[] callLogProjection = new String[] {
		Calls._ID,
		Calls.NUMBER,
		Calls.DATE,
		Calls.TYPE,
		Calls.DURATION
	};
	
	public final class CallLog {
		public static final String id = "id";
		public static final String phoneNumber = "phoneNumber";
		public static final String callDate = "callDate";
		public static final String duration = "duration";
		public static final String folder = "folder";
	}
	
	public final class CallLogFilter {
		public static final String phoneNumber = "phoneNumber";
		public static final String callDate = "callDate";
		public static final String duration = "duration";
		public static final String folders = "folders";
	}
	
	public final class DateFilter {
		public static final String from = "from";
		public static final String to = "to";
		
		public static final String year = "year";
		public static final String month = "month";
		public static final String day = "day";
		public static final String hour = "hour";
		public static final String min = "min";
		public static final String sec = "sec";
	}
	
	/**
	 * recv, init and miss equal Calls.INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE (1, 2, 3), so
	 * these codes are used directly as call types. all means no type restriction.
	 */
	public final class Folder {
		public static final int all = 0;
		public static final int recv = 1;
		public static final int init = 2;
		public static final int miss = 3;
	}
}
