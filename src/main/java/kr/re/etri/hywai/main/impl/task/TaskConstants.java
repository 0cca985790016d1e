/*
 * Constants shared by the task store: the SQLite database name, version and table, the JSON keys
 * used both for task objects and as column names, the filter and due-date part keys, and integer
 * codes for priority and status.
 */
package kr.re.etri.hywai.main.impl.task;

public class TaskConstants {
	public static final String DB_NAME = "hywai";
	public static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "hywai_task_tb";
	
	/**
	 * These strings are both JSON keys and SQLite column names; dueDate matches the duedate column
	 * because SQLite ignores case in column names.
	 */
	public static final class Task {
		public static final String id = "id";
		public static final String priority = "priority";
		public static final String note = "note";
		public static final String summary = "summary";
		public static final String dueDate = "dueDate";
		public static final String status = "status";
	}
	
	public static final class Filter {
		public static final String note = "note";
		public static final String summary = "summary";
		public static final String priority = "priority";
		public static final String dueDate = "dueDate";
		public static final String status = "status";
		public static final String from = "from";
		public static final String to = "to";
	}

	/**
	 * The six parts are joined in this order into a yyyyMMddHHmmss string, so each part must be
	 * zero-padded for the result to reach 14 characters.
	 */
	public static final class DueDate {
		public static final String year = "year";
		public static final String month = "month";
		public static final String day = "day";
		public static final String hour = "hour";
		public static final String min = "min";
		public static final String sec = "sec";
	}
	
	public static final class Priority {
		public static final int high = 0;
		public static final int medium = 1;
		public static final int low = 2;
	}

	public static final class Status {
		public static final int done = 0;
		public static final int pending = 1;
		public static final int ongoing = 2;
	}
}
