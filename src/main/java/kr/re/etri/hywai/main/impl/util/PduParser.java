package kr.re.etri.hywai.main.impl.util;

import java.io.ByteArrayOutputStream;

/**
 * Parses the header part of an MMS PDU (a WAP push's data) into PduHeaders: the message type and
 * the From address. Other headers are skipped by their WSP value encoding.
 */
public class PduParser {
	private byte[] pdu;
	private int pos;

	/**
	 * @return the headers, or null when the data is missing or malformed
	 */
	public PduHeaders parseHeaders(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		pdu = data;
		pos = 0;
		PduHeaders headers = new PduHeaders();
		try {
			while (pos < pdu.length) {
				int field = next();
				if ((field & 0x80) == 0) {
					return null;
				}
				if (field == PduHeaders.MESSAGE_TYPE) {
					headers.setMessageType(next());
				} else if (field == PduHeaders.FROM) {
					int end = valueLength();
					end += pos;
					if (next() == PduHeaders.FROM_ADDRESS_PRESENT_TOKEN) {
						headers.setFrom(encodedString());
					}
					pos = end;
				} else {
					skipValue();
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
		if (headers.getMessageType() == 0) {
			return null;
		}
		return headers;
	}

	private int next() {
		return pdu[pos++] & 0xFF;
	}

	private int uintvar() {
		int value = 0;
		int b;
		do {
			b = next();
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	/** Value-length: a short length (0-30), or 31 followed by a uintvar. */
	private int valueLength() {
		int b = next();
		return (b < 31) ? b : uintvar();
	}

	/** Encoded-string-value: a Text-string, or Value-length Char-set Text-string. */
	private EncodedStringValue encodedString() {
		int b = pdu[pos] & 0xFF;
		if (b <= 31) {
			int end = valueLength() + pos;
			if ((pdu[pos] & 0x80) != 0) {
				pos++;
			} else {
				skipValue();
			}
			EncodedStringValue value = new EncodedStringValue(text());
			pos = end;
			return value;
		}
		return new EncodedStringValue(text());
	}

	/** Text-string: an optional quote (0x7F), the characters, a terminating 0. */
	private byte[] text() {
		if ((pdu[pos] & 0xFF) == 0x7F) {
			pos++;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = next()) != 0) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** Skips one value: a short integer, a length-prefixed value, or a text string. */
	private void skipValue() {
		int b = pdu[pos] & 0xFF;
		if (b >= 0x80) {
			pos++;
		} else if (b <= 31) {
			int length = valueLength();
			pos += length;
		} else {
			text();
		}
	}
}
