package kr.re.etri.hywai.mediacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;
import kr.re.etri.hywai.host.HostWebView;

import org.junit.Test;

public class MediaCaptureTest extends AppTestBase {

	private String capture(String method, String stored) throws Exception {
		HostWebView.scripts.clear();
		assertTrue(post("MediaCaptureManager", method, "{\"callback\":\"onCaptured\"}").getBoolean("success"));
		Host.answerStarted(controller.get());
		assertEquals(1, HostWebView.scripts.size());
		String script = HostWebView.scripts.get(0);
		assertTrue(script, script.startsWith("javascript:onCaptured("));
		assertTrue(script, script.replace("\\", "").contains("content://media/external/" + stored + "/media/"));
		return script;
	}

	@Test
	public void imageCaptureHandsThePictureToThePage() throws Exception {
		capture("imageCapture", "images");
		assertEquals(3, post("GalleryManager", "getImageFiles", "{\"deviceType\":\"1\"}").getJSONArray("result").length());
	}

	@Test
	public void audioCaptureHandsTheRecordingToThePage() throws Exception {
		capture("audioCaptureStart", "audio");
		assertTrue(post("MediaCaptureManager", "audioCaptureStop", "").getBoolean("success"));
	}

	@Test
	public void videoCaptureHandsTheVideoToThePage() throws Exception {
		capture("videoCaptureStart", "video");
		assertTrue(post("MediaCaptureManager", "videoCaptureStop", "").getBoolean("success"));
	}
}
