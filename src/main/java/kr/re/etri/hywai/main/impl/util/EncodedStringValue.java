package kr.re.etri.hywai.main.impl.util;

import java.nio.charset.StandardCharsets;

/**
 * An Encoded-string-value of an MMS header: its text bytes.
 */
public class EncodedStringValue {
	private final byte[] data;

	public EncodedStringValue(byte[] data) {
		this.data = data;
	}

	public String getString() {
		return new String(data, StandardCharsets.UTF_8);
	}
}
