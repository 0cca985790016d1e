/*
 * Request codes that NfcManagerImpl passes to startActivityForResult and finishActivity, plus
 * static state shared across the NFC package. NfcActivity writes the last resolved tag and its
 * JSON result here, and its write path reads the tag back.
 */
package kr.re.etri.hywai.main.impl.nfc;

import android.nfc.Tag;

public class NfcConstants {
	
	
	public static final class NFCTechList {
		public static final String techList = "techList";
		
	}

	public static final class Transceive {
		public String tech;
		public byte[] command;
	}

	public static final class MifareClassicAuthenticateSector {
		public int sectorIndex;
		public String keyType;
		public byte[] key;
	}

	public static final class MifareClassicWriteBlock {
		public int blockIndex;
		public byte[] data;
	}

	public static final class MifareUltralightWritePage {
		public int pageOffset;
		public byte[] data;
	}

	public static final int NFC = 5000;
	public static final int WATCH = 5001;
	public static final int CLEAR = 5002;
	public static final int WRITE = 5003;
	public static final int ERASE = 5004;
	public static final int SHARE = 5005;
	public static final int UNSHARE = 5006;
	
	
	/**
	 * Being static, it outlives any one NfcActivity instance; it stays null until a tag intent
	 * with an action is resolved.
	 */
	public static Tag tag = null;
	public static String NFC_RESULT = "";

}
