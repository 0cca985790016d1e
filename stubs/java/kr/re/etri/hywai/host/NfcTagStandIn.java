package kr.re.etri.hywai.host;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for a tapped NFC tag and the NFC service's tag I/O: holds the tag's memory (an NDEF
 * message, MIFARE Classic blocks and their keys, MIFARE Ultralight pages) and answers connect,
 * NDEF read and write, format, authenticate, read, write and raw commands, so the framework's
 * own tag technology code runs on it.
 */
public class NfcTagStandIn extends INfcTag.Default {
	private static final byte[] DEFAULT_KEY = { -1, -1, -1, -1, -1, -1 };
	/** What the tag answers to a raw command it does not know: ISO 7816 "success". */
	public static final byte[] RAW_REPLY = { (byte) 0x90, 0x00 };

	private final Set<Integer> techs = new HashSet<Integer>();
	private NdefMessage ndef;
	private final byte[][] blocks = new byte[64][16];
	private final byte[][] pages = new byte[16][4];

	private NfcTagStandIn(List<String> techNames, String ndefText) {
		for (String name : techNames) {
			techs.add(tech(name));
		}
		if (ndefText != null) {
			techs.add(TagTechnology.NDEF);
			ndef = new NdefMessage(NdefRecord.createTextRecord("en", ndefText));
		}
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new byte[] { (byte) i, (byte) i, (byte) i, (byte) i };
		}
	}

	private static int tech(String name) {
		switch (name) {
		case "NfcA": return TagTechnology.NFC_A;
		case "NfcB": return TagTechnology.NFC_B;
		case "IsoDep": return TagTechnology.ISO_DEP;
		case "NfcF": return TagTechnology.NFC_F;
		case "NfcV": return TagTechnology.NFC_V;
		case "Ndef": return TagTechnology.NDEF;
		case "NdefFormatable": return TagTechnology.NDEF_FORMATABLE;
		case "MifareClassic": return TagTechnology.MIFARE_CLASSIC;
		case "MifareUltralight": return TagTechnology.MIFARE_ULTRALIGHT;
		default: throw new IllegalArgumentException("unknown tag technology " + name);
		}
	}

	/**
	 * The intent the NFC service delivers for a tag with these technologies and, when ndefText is
	 * given, an NDEF text record.
	 */
	public static Intent tap(List<String> techNames, String ndefText) {
		NfcTagStandIn service = new NfcTagStandIn(techNames, ndefText);
		boolean mifare = service.techs.contains(TagTechnology.MIFARE_CLASSIC)
				|| service.techs.contains(TagTechnology.MIFARE_ULTRALIGHT);
		if (mifare) {
			service.techs.add(TagTechnology.NFC_A);
		}
		int[] techList = new int[service.techs.size()];
		Bundle[] extras = new Bundle[techList.length];
		int i = 0;
		for (int tech : service.techs) {
			techList[i] = tech;
			extras[i++] = service.extras(tech);
		}
		Tag tag = new Tag(new byte[] { 0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 }, techList, extras, 1, 1, service);
		Intent intent = new Intent(service.ndef != null ? NfcAdapter.ACTION_NDEF_DISCOVERED : NfcAdapter.ACTION_TECH_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
		intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		if (service.ndef != null) {
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { service.ndef });
		}
		return intent;
	}

	private Bundle extras(int tech) {
		Bundle extras = new Bundle();
		if (tech == TagTechnology.NFC_A) {
			boolean classic = techs.contains(TagTechnology.MIFARE_CLASSIC);
			extras.putShort("sak", (short) (classic ? 0x08 : 0x00));
			extras.putByteArray("atqa", classic ? new byte[] { 0x04, 0x00 } : new byte[] { 0x44, 0x00 });
		} else if (tech == TagTechnology.NDEF) {
			extras.putParcelable("ndefmsg", ndef);
			extras.putInt("ndefmaxlength", 137);
			extras.putInt("ndefcardstate", 2);
			extras.putInt("ndeftype", 2);
		} else if (tech == TagTechnology.NFC_B) {
			extras.putByteArray("appdata", new byte[4]);
			extras.putByteArray("protinfo", new byte[3]);
		} else if (tech == TagTechnology.NFC_F) {
			extras.putByteArray("systemcode", new byte[2]);
			extras.putByteArray("pmm", new byte[8]);
		} else if (tech == TagTechnology.NFC_V) {
			extras.putByte("respflags", (byte) 0);
			extras.putByte("dsfid", (byte) 0);
		} else if (tech == TagTechnology.MIFARE_ULTRALIGHT) {
			extras.putBoolean("isulc", false);
		}
		return extras;
	}

	@Override
	public int connect(int handle, int tech) {
		return techs.contains(tech) ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public int reconnect(int handle) {
		return ErrorCodes.SUCCESS;
	}

	@Override
	public boolean isPresent(int handle) {
		return true;
	}

	@Override
	public boolean isNdef(int handle) {
		return techs.contains(TagTechnology.NDEF);
	}

	@Override
	public synchronized NdefMessage ndefRead(int handle) {
		return ndef;
	}

	@Override
	public synchronized int ndefWrite(int handle, NdefMessage message) {
		ndef = message;
		return ErrorCodes.SUCCESS;
	}

	@Override
	public boolean ndefIsWritable(int handle) {
		return true;
	}

	@Override
	public synchronized int formatNdef(int handle, byte[] key) {
		techs.add(TagTechnology.NDEF);
		ndef = null;
		return ErrorCodes.SUCCESS;
	}

	@Override
	public int getMaxTransceiveLength(int tech) {
		return 253;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	/**
	 * MIFARE Classic authenticate (0x60/0x61), read (0x30) and write (0xA0); MIFARE Ultralight
	 * read (0x30, four pages) and write (0xA2); any other command gets RAW_REPLY.
	 */
	@Override
	public synchronized TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		int command = data[0] & 0xFF;
		boolean classic = techs.contains(TagTechnology.MIFARE_CLASSIC);
		boolean ultralight = techs.contains(TagTechnology.MIFARE_ULTRALIGHT);
		if (classic && (command == 0x60 || command == 0x61) && data.length >= 12) {
			byte[] key = Arrays.copyOfRange(data, data.length - 6, data.length);
			return Arrays.equals(key, DEFAULT_KEY) ? result(new byte[0]) : new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
		} else if (classic && command == 0x30 && data.length == 2 && (data[1] & 0xFF) < blocks.length) {
			return result(blocks[data[1] & 0xFF].clone());
		} else if (classic && command == 0xA0 && data.length == 18 && (data[1] & 0xFF) < blocks.length) {
			blocks[data[1] & 0xFF] = Arrays.copyOfRange(data, 2, 18);
			return result(new byte[0]);
		} else if (ultralight && command == 0x30 && data.length == 2) {
			byte[] out = new byte[16];
			for (int i = 0; i < 4; i++) {
				System.arraycopy(pages[(data[1] + i) % pages.length], 0, out, 4 * i, 4);
			}
			return result(out);
		} else if (classic && (command == 0x30 || command == 0xA0)) {
			return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
		} else if (ultralight && command == 0xA2 && data.length == 6) {
			pages[data[1] % pages.length] = Arrays.copyOfRange(data, 2, 6);
			return result(new byte[0]);
		}
		return result(RAW_REPLY.clone());
	}

	private static TransceiveResult result(byte[] data) {
		return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data);
	}
}
