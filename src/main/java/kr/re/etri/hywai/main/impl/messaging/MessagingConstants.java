package kr.re.etri.hywai.main.impl.messaging;

import android.net.Uri;

/**
 * @brief MessagingConstants.java class for Messaging module
 * 
 * Messaging 모듈 상수들이 저장되어 있는 클래스
 * 
 */

public class MessagingConstants {
	/* action for data receiving */
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * This is the same action string that OnIncomingMMSImpl declares as MMS_RECEIVED_ACTION, so
	 * the two must be kept in step.
	 */
	public static final String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";

	/* MIME Type for MMS */
	public static final String MMS_DATA_TYPE = "application/vnd.wap.mms-message";

	/* Query Operator Constants */
	public static final String QUERYOPR_AND = " AND ";
	/**
	 * The operators carry their own surrounding spaces, so selection clauses can be joined by
	 * plain concatenation.
	 */
	public static final String QUERYOPR_OR = " OR ";

	/* Condition Constants */
	public static final String UNREAD_CONDITION = "read=0";

	/* Order Functional Constants */
	public static final String SORTORDER_DATEASC = "date ASC";
	/**
	 * "date" must name a column that the queried provider returns, as both projections below do.
	 */
	public static final String SORTORDER_DATEDESC = "date DESC";

	/* standard mms-sms content uri */
	public static final Uri MMS_SMS_CONTENT_URI = Uri
			.parse("content://mms-sms/");
	public static final Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(
			MMS_SMS_CONTENT_URI, "threadID");
	public static final Uri CONVERSATION_CONTENT_URI = Uri.withAppendedPath(
			MMS_SMS_CONTENT_URI, "conversations");

	/* SMS MIME Type */
	public static final String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";

	/* SMS Content Uri */
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "inbox");
	public static final Uri SMS_OUTBOX_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "outbox");
	public static final Uri SMS_DRAFT_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "draft");

	/* MMS Content Uri */
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	public static final Uri MMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
			MMS_CONTENT_URI, "inbox");
	public static final Uri MMS_OUTBOX_CONTENT_URI = Uri.withAppendedPath(
			MMS_CONTENT_URI, "outbox");
	public static final Uri MMS_DRAFT_CONTENT_URI = Uri.withAppendedPath(
			MMS_CONTENT_URI, "drafts");

	/* smsto prefix Uri */
	public static final String SMSTO_URI = "smsto:";

	/* SMS Projection */
	public static final String[] smsProjection = { "_id", "address", "person",
			"date", "read", "body", "type" };

	/* MMS Projection */
	public static final String[] mmsProjection = { "_id", "date", "read",
			"msg_box" };

	/**
	 * @brief SMSSubscriber class for Messaging module
	 * 
	 *        SMS 수신 이벤트 등록을 위한 클래스
	 * 
	 */
	public class SMSSubscriber {
		/**
		 * A non-static inner class may only declare static members that are compile-time
		 * constants, so these fields must stay literal strings.
		 */
		public static final String id = "id";
		public static final String body = "body";
		public static final String phoneNumber = "phoneNumber";
		public static final String exclusive = "exclusive";
		/**
		 * These are parameter names for subscribing to incoming SMS, with onIncoming naming the
		 * callback entry.
		 */
		public static final String onIncoming = "onIncoming";
	}

	/**
	 * @brief MMSSubscriber class for Messaging module
	 * 
	 *        MMS 수신 이벤트 등록을 위한 클래스
	 * 
	 */
	public final class MMSSubscriber extends SMSSubscriber {
		/**
		 * MMSSubscriber inherits id, body, phoneNumber, exclusive and onIncoming, and adds only
		 * subject.
		 */
		public static final String subject = "subject";
	}

	/**
	 * @brief SMS class for Messaging module
	 * 
	 *        SMS 전송을 위한 클래스
	 * 
	 */
	public class SMS {
		public static final String phoneNumbers = "phoneNumbers";
		public static final String body = "body";
		public static final String store = "store";

	}

	/**
	 * @brief MMS class for Messaging module
	 * 
	 *        MMS 전송을 위한 클래스
	 * 
	 */
	public final class MMS extends SMS {
		/**
		 * MMS inherits phoneNumbers, body and store from SMS, and adds subject and attachments.
		 */
		public static final String subject = "subject";
		public static final String attachments = "attachments";
	}

	/**
	 * @brief Email class for Messaging module 
	 * Email 전송을 위한 클래스
	 * 
	 */
	public final class Email {
		public static final String to = "to";
		public static final String bcc = "bcc";
		public static final String cc = "cc";
		public static final String subject = "subject";
		public static final String body = "body";
		public static final String attachments = "attachments";
		public static final String store = "store";
	}

	/**
	 * @brief SMSLog class for Messaging module 
	 * SMS 로그 조회 결과 구문 파싱을 위한 클래스
	 * 
	 */
	public class SMSLog {
		public static final String id = "id";
		public static final String person = "person";
		public static final String phoneNumber = "phoneNumber";
		public static final String date = "date";
		public static final String read = "read";
		public static final String body = "body";
		public static final String folder = "folder";
	}

	/**
	 * @brief MMSLog class for Messaging module 
	 * MMS 로그 조회 결과 파싱을 위한 클래스
	 * 
	 */
	public final class MMSLog extends SMSLog {
		/**
		 * MMSLog inherits every SMSLog key, so a parser for SMS log entries also covers these.
		 */
		public static final String subject = "subject";
		public static final String attachments = "attachments";
	}

	/**
	 * @brief EmailLog class for Messaging module 
	 * 이메일 로그 조회 결과 데이터 구문 파싱을 위한 클래스
	 * 
	 */
	public final class EmailLog {
		public static final String id = "id";
		public static final String to = "to";
		public static final String bcc = "bcc";
		public static final String cc = "cc";
		public static final String subject = "subject";
		public static final String body = "body";
		public static final String from = "from";
		public static final String date = "date";
		public static final String attachments = "attachments";
	}

	/**
	 * @brief SMSLogFilter class for Messaging module 
	 * SMS 로그 조회를 위해 로그를 걸러내는 필터 클래스
	 * 
	 */
	public class SMSLogFilter {
		public static final String folder = "folder";
		public static final String fromDate = "fromDate";
		public static final String toDate = "toDate";
		public static final String phoneNumber = "phoneNumber";
		public static final String read = "read";
		public static final String body = "body";
	}

	/**
	 * @brief MMSLogFilter class for Messaging module 
	 * MMS 로그 조회를 위해 로그를 걸러내는 필터 클래스
	 * 
	 */
	public class MMSLogFilter extends SMSLogFilter {
		/**
		 * MMSLogFilter inherits every SMSLogFilter key and adds only subject.
		 */
		public static final String subject = "subject";
	}

	/**
	 * @brief EmailLogFilter class for Messaging module
	 * Eamil 로그 조회를 위해 로그를 걸러내는 필터 클래스
	 * 
	 */
	public final class EmailLogFilter {
		public static final String folder = "folder";
		public static final String fromDate = "fromDate";
		public static final String toDate = "toDate";
		public static final String from = "from";
		public static final String to = "to";
		public static final String cc = "cc";
		public static final String bcc = "bcc";
		public static final String read = "read";
		public static final String subject = "subject";
		public static final String body = "body";
		public static final String attachments = "attachment";
	}

	/**
	 * @brief MessageType class for Messaging module 
	 * Message Type 정의를 위한 클래스
	 * 
	 */
	public final class MessageType {
		/**
		 * These values match the type codes of the Android SMS provider, from 0 for all through 6
		 * for queued, so they can be compared with its type column directly.
		 */
		public static final int ALL = 0;
		public static final int INBOX = 1;
		public static final int SENT = 2;
		public static final int DRAFT = 3;
		public static final int OUTBOX = 4;
		public static final int FAILED = 5;
		public static final int QUEUED = 6;
	}

	/**
	 * @brief DateFilter class for Messaging module 
	 * DateFilter 인자를 파싱하기 위한 클래스
	 * 
	 */
	public final class DateFilter {
		/**
		 * from and to bound the range, and each bound is given by the date and time components
		 * below.
		 */
		public static final String from = "from";
		public static final String to = "to";
		public static final String hour = "hour";
		public static final String day = "day";
		public static final String month = "month";
		public static final String year = "year";
		public static final String min = "min";
		public static final String sec = "sec";
	}

	/**
	 * @brief Attachment class for Messaging module
	 * Attachment 에 필요한 파라미터를 위한 클래스 
	 * 
	 */
	public final class Attachment {
		/**
		 * Each attachment entry is described by a uri and its mimeType.
		 */
		public static final String uri = "uri";
		public static final String mimeType = "mimeType";

	}

}
