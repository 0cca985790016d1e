package kr.re.etri.hywai.main.impl.util;

/**
 * The headers of an MMS PDU that OnIncomingMMSImpl reads: the message type and the sender.
 */
public class PduHeaders {
	/* Header field codes (OMA-WAP-MMS-ENC), with the high bit set as they stand in a PDU. */
	public static final int MESSAGE_TYPE = 0x8C;
	public static final int FROM = 0x89;

	public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;

	/* From header tokens */
	public static final int FROM_ADDRESS_PRESENT_TOKEN = 0x80;
	public static final int FROM_INSERT_ADDRESS_TOKEN = 0x81;

	private int messageType;
	private EncodedStringValue from;

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public EncodedStringValue getFrom() {
		return from;
	}

	public void setFrom(EncodedStringValue from) {
		this.from = from;
	}
}
