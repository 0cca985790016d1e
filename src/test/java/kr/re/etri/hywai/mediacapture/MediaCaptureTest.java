/*
 * Checks that each capture method starts a capture and, once the started activity is answered,
 * calls the page's named callback with a content URI in the matching media collection. capture
 * clears HostWebView.scripts first, so the single script it expects is the one this call caused.
 */
package kr.re.etri.hywai.mediacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;
import kr.re.etri.hywai.host.HostWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MediaCaptureTest extends AppTestBase {

	private String capture(String method, String stored) throws Exception {
		HostWebView.scripts.clear();
		// The post alone only has to succeed; the callback script is checked after answerStarted
		// answers the activity the capture started.
		assertTrue(post("MediaCaptureManager", method, "{\"callback\":\"onCaptured\"}").getBoolean("success"));
		Host.answerStarted(controller.get());
		assertEquals(1, HostWebView.scripts.size());
		String script = HostWebView.scripts.get(0);
		assertTrue(script, script.startsWith("javascript:onCaptured("));
		// Backslashes are removed because the URI sits in a JSON-escaped script argument, where a
		// slash may appear as \/.
		assertTrue(script, script.replace("\\", "").contains("content://media/external/" + stored + "/media/"));
		return script;
	}

	@Test
	public void imageCaptureHandsThePictureToThePage() throws Exception {
		capture("imageCapture", "images");
		JSONArray images = post("GalleryManager", "getImageFiles", "{\"deviceType\":\"1\",\"orderby\":[{\"keyName\":\"createdDate\"}]}")
				.getJSONArray("result");
		// Three images come back: the new capture and those already in the gallery; the test
		// expects the capture at index 0 under createdDate order.
		assertEquals(3, images.length());
		// stamped with today's date by the device's clock, and sized from its stored file
		JSONObject picture = images.getJSONObject(0);
		assertTrue(picture.toString(), picture.getString("createdDate").endsWith(" " + new SimpleDateFormat("MMM.d.yyyy", Locale.US).format(new Date())));
		assertTrue(picture.toString(), picture.getLong("size") > 0);
	}

	@Test
	public void audioCaptureHandsTheRecordingToThePage() throws Exception {
		capture("audioCaptureStart", "audio");
		// Stopping succeeds once the started recording has been answered and handed to the page.
		assertTrue(post("MediaCaptureManager", "audioCaptureStop", "").getBoolean("success"));
	}

	@Test
	public void videoCaptureHandsTheVideoToThePage() throws Exception {
		capture("videoCaptureStart", "video");
		assertTrue(post("MediaCaptureManager", "videoCaptureStop", "").getBoolean("success"));
	}
}
