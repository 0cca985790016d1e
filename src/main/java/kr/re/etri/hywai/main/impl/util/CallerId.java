package kr.re.etri.hywai.main.impl.util;

import android.content.Context;

/**
 * Turns an MMS From address ("+821012345678/TYPE=PLMN") into the phone number.
 */
public class CallerId {
	private static final String TYPE_SUFFIX = "/TYPE=";

	private CallerId() {
	}

	public static CallerId create(Context context) {
		return new CallerId();
	}

	public String buildCallerIdString(String from) {
		if (from == null) {
			return "";
		}
		int suffix = from.indexOf(TYPE_SUFFIX);
		return (suffix >= 0) ? from.substring(0, suffix) : from;
	}
}
