/*
 * Converts between Android NFC types and JSON. Tags and messages go out as objects and arrays
 * whose byte fields are arrays of signed numbers, and convert2NdefRecord reads that same record
 * form back into an NdefRecord. ByteArrayToHexString renders bytes as upper-case hex.
 */
package kr.re.etri.hywai.main.impl.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between NFC objects, JSON and hex text.
 */
public class NfcUtil {
	private static final String TAG = NfcUtil.class.getSimpleName();
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Writes two digits per byte, high nibble first, so {0x0A, (byte) 0xFF} gives "0AFF". The 0x0F
	 * mask keeps negative bytes from indexing outside HEX.
	 */
	public static String ByteArrayToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * The Ndef tag's type, size, writability and cached message; an empty object for null.
	 */
	public static JSONObject ndefToJSON(Ndef ndef) {
		// A JSONException stops adding fields, but the object still holds whatever was put before
		// it.
		JSONObject json = new JSONObject();
		if (ndef != null) {
			try {
				json.put("type", ndef.getType());
				json.put("maxSize", ndef.getMaxSize());
				json.put("isWritable", ndef.isWritable());
				json.put("canMakeReadOnly", ndef.canMakeReadOnly());
				NdefMessage message = ndef.getCachedNdefMessage();
				if (message != null) {
					json.put("ndefMessage", messageToJSON(message));
				}
			} catch (JSONException e) {
				Log.e(TAG, "Failed to convert ndef into json", e);
			}
		}
		return json;
	}

	/**
	 * The message's records as a JSON array of {tnf, type, id, payload}.
	 */
	public static JSONArray messageToJSON(NdefMessage message) throws JSONException {
		JSONArray records = new JSONArray();
		if (message == null) {
			return records;
		}
		// type, id and payload become arrays of signed numbers, so a byte 0xFF appears as -1.
		for (NdefRecord record : message.getRecords()) {
			JSONObject json = new JSONObject();
			json.put("tnf", record.getTnf());
			json.put("type", byteArrayToJSON(record.getType()));
			json.put("id", byteArrayToJSON(record.getId()));
			json.put("payload", byteArrayToJSON(record.getPayload()));
			records.put(json);
		}
		return records;
	}

	public static JSONArray messageToJSON(NdefMessage[] messages) {
		JSONArray json = new JSONArray();
		if (messages == null) {
			return json;
		}
		// A message that fails to convert is logged and left out, so the result can hold fewer
		// arrays than there are messages.
		for (NdefMessage message : messages) {
			try {
				json.put(messageToJSON(message));
			} catch (JSONException e) {
				Log.e(TAG, "Failed to convert ndefMessage into json", e);
			}
		}
		return json;
	}

	/**
	 * The first record of a JSON array in messageToJSON's form; "[]" gives an empty record.
	 */
	public static NdefRecord convert2NdefRecord(String data) throws JSONException {
		// Only the first record is used. tnf is required, since getInt throws without it, while a
		// missing type, id or payload becomes null.
		JSONArray records = new JSONArray(data);
		if (records.length() == 0) {
			return new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null);
		}
		JSONObject record = records.getJSONObject(0);
		return new NdefRecord((short) record.getInt("tnf"), jsonToByteArray(record.optJSONArray("type")),
				jsonToByteArray(record.optJSONArray("id")), jsonToByteArray(record.optJSONArray("payload")));
	}

	private static JSONArray byteArrayToJSON(byte[] bytes) {
		JSONArray json = new JSONArray();
		for (byte b : bytes) {
			json.put(b);
		}
		return json;
	}

	private static byte[] jsonToByteArray(JSONArray json) throws JSONException {
		if (json == null) {
			return null;
		}
		byte[] bytes = new byte[json.length()];
		for (int i = 0; i < bytes.length; i++) {
			// Each number is cast to byte, so 255 and -1 both give 0xFF, and larger values keep
			// only their low eight bits.
			bytes[i] = (byte) json.getInt(i);
		}
		return bytes;
	}
}
