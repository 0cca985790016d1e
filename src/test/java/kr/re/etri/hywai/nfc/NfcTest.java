/*
 * Drives the NFC manager against tags presented with Host.tap, which takes the tag's technology
 * names and an optional text to hold as NDEF. Tag requests act on the most recently tapped tag,
 * and fail when NfcConstants.tag is cleared; watch instead waits for a tap and answers with its
 * tech list. Replies carry the outcome in success, and hex strings or messages in result.
 */
package kr.re.etri.hywai.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.List;
import java.util.concurrent.Future;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;
import kr.re.etri.hywai.main.impl.nfc.NfcConstants;
import kr.re.etri.hywai.main.impl.nfc.NfcUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class NfcTest extends AppTestBase {

	private JSONObject nfc(String method, String param) throws Exception {
		return post("NfcManager", method, param);
	}

	/**
	 * Asserts success, showing the reply on failure, and returns the result as a string, since
	 * counts and hex data both come back as text.
	 */
	private String ok(String method, String param) throws Exception {
		JSONObject reply = nfc(method, param);
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply.getString("result");
	}

	/**
	 * Writes each signed byte as a JSON number, so 0xFF becomes -1, the form the write and format
	 * calls take.
	 */
	private static String bytes(byte[] data) {
		JSONArray array = new JSONArray();
		for (byte b : data) {
			array.put(b);
		}
		return array.toString();
	}

	@Test
	public void watchAnswersTheTappedTagsTechs() throws Exception {
		// postLater sends the watch without waiting, so the tap can happen while it is pending.
		Future<JSONObject> watch = postLater("NfcManager", "watch", "");
		Host.tap(List.of("NfcA", "MifareClassic"), null);
		JSONArray techs = await(watch).getJSONObject("result").getJSONArray("techList");
		assertTrue(techs.toString(), techs.toString().contains("MifareClassic"));
		assertTrue(techs.toString(), techs.toString().contains("NfcA"));
	}

	@Test
	public void clearEndsAWaitingWatch() throws Exception {
		Host.tap(List.of("NfcA"), null);
		await(postLater("NfcManager", "watch", "")); // takes any tech list still pending
		Future<JSONObject> watch = postLater("NfcManager", "watch", "");
		// The pause gives the second watch time to start waiting before clear ends it.
		Thread.sleep(300);
		ok("clear", "");
		assertEquals("watch is cleared.", await(watch).getString("result"));
	}

	@Test
	public void ndefReadWriteAndFormat() throws Exception {
		Host.tap(List.of("NfcA"), "hello");
		assertEquals("NFC_FORUM_TYPE_2", ok("getNdefType", ""));
		NdefMessage hello = new NdefMessage(NdefRecord.createTextRecord("en", "hello"));
		// NDEF content comes back as uppercase hex of the message's bytes, so it is compared
		// through the same conversion.
		assertEquals(NfcUtil.ByteArrayToHexString(hello.toByteArray()), ok("getNdefMessage", ""));
		NdefMessage bye = new NdefMessage(NdefRecord.createTextRecord("en", "bye"));
		// The new message goes in as a signed byte array and reads back as hex.
		ok("writeNdefMessage", bytes(bye.toByteArray()));
		assertEquals(NfcUtil.ByteArrayToHexString(bye.toByteArray()), ok("getNdefMessage", ""));

		// A new tap replaces the tag: a formatable tag without NDEF can't be read, but can be
		// formatted with a message.
		Host.tap(List.of("NfcA", "NdefFormatable"), null);
		assertEquals("TAG does not support Ndef.", nfc("getNdefMessage", "").getString("result"));
		assertEquals("TAG is formatted.", ok("format", bytes(hello.toByteArray())));
	}

	@Test
	public void mifareClassicSectorsAndBlocks() throws Exception {
		Host.tap(List.of("MifareClassic"), null);
		// With 16 sectors of 4 blocks each, sector 2 starts at block 2 × 4 = 8.
		assertEquals("16", ok("mifareClassicGetSectorCount", ""));
		assertEquals("4", ok("mifareClassicGetBlockCountInSector", "1"));
		assertEquals("8", ok("mifareClassicSectorToBlock", "2"));
		// KeyA with these bytes authenticates sector 1, while KeyB with other bytes fails.
		ok("mifareClassicAuthenticateSector", "{\"sectorIndex\":1,\"keyType\":\"KeyA\",\"key\":[-1,-1,-1,-1,-1,-1]}");
		assertFalse(nfc("mifareClassicAuthenticateSector", "{\"sectorIndex\":1,\"keyType\":\"KeyB\",\"key\":[1,2,3,4,5,6]}").getBoolean("success"));
		// Block 4 is the first block of sector 1, just authenticated; the data bytes 1 to 16 read
		// back as hex 01 to 10.
		ok("mifareClassicWriteBlock", "{\"blockIndex\":4,\"data\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16]}");
		assertEquals("0102030405060708090A0B0C0D0E0F10", ok("mifareClassicReadBlock", "4"));
	}

	@Test
	public void mifareUltralightPages() throws Exception {
		Host.tap(List.of("MifareUltralight"), null);
		// Reading from page 4 returns four 4-byte pages, 4 to 7, each filled with its own number;
		// writing page 5 changes only the second group.
		assertEquals("04040404050505050606060607070707", ok("mifareUltralightReadPages", "4"));
		ok("mifareUltralightWritePage", "{\"pageOffset\":5,\"data\":[9,9,9,9]}");
		assertEquals("04040404090909090606060607070707", ok("mifareUltralightReadPages", "4"));
	}

	@Test
	public void transceiveAnswersInHex() throws Exception {
		Host.tap(List.of("NfcB", "IsoDep"), null);
		// a technology the tag lacks fails with the reason, and the tag still answers after it
		JSONObject lacking = nfc("transceive", "{\"tech\":\"NfcA\",\"command\":[48,4]}");
		assertFalse(lacking.toString(), lacking.getBoolean("success"));
		assertTrue(lacking.toString(), lacking.has("result"));
		// Once the lacking tech has failed, the same tag still answers through the techs it has.
		assertEquals("9000", ok("transceive", "{\"tech\":\"IsoDep\",\"command\":[0,-92,4,0]}"));
		assertEquals("9000", ok("transceive", "{\"tech\":\"NfcB\",\"command\":[5,0,0]}"));
	}

	@Test
	public void aFailedRequestDoesNotLockTheTag() throws Exception {
		Host.tap(List.of("MifareClassic"), null);
		// Block 300 and block 99 lie past the 64 blocks (16 × 4), and a two-byte write to a
		// 16-byte block fails too.
		assertFalse(nfc("mifareClassicReadBlock", "300").getBoolean("success"));
		assertFalse(nfc("mifareClassicReadBlock", "99").getBoolean("success"));
		assertFalse(nfc("mifareClassicWriteBlock", "{\"blockIndex\":4,\"data\":[1,2]}").getBoolean("success"));
		// After those failures the tag still answers, and block 4 stays all zeros because the
		// short write changed nothing.
		assertEquals("00000000000000000000000000000000", ok("mifareClassicReadBlock", "4"));
		// A missing tech fails with a reason that names it.
		assertEquals("TAG does not support Ndef.", nfc("getNdefMessage", "").getString("result"));
		assertEquals("TAG does not support MifareUltralight.", nfc("mifareUltralightReadPages", "1").getString("result"));
	}

	@Test
	public void requestsBeforeAnyTagFail() throws Exception {
		// With no stored tag, both the NDEF and the Mifare requests fail.
		NfcConstants.tag = null;
		assertFalse(nfc("getNdefType", "").getBoolean("success"));
		assertFalse(nfc("mifareClassicReadBlock", "1").getBoolean("success"));
	}

	@Test
	public void shareAndUnshare() throws Exception {
		NdefMessage hello = new NdefMessage(NdefRecord.createTextRecord("en", "hello"));
		// share and unshare each answer with a fixed message.
		assertEquals("Messages are shared.", ok("share", bytes(hello.toByteArray())));
		assertEquals("Messages are unshared.", ok("unshare", ""));
	}
}
