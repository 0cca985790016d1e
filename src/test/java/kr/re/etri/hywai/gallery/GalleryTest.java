/*
 * Tests the gallery bridge on media provided by the test setup. deviceType selects a volume, and
 * only 0 and 1 are used successfully here. Filters narrow the files by artist, MIME type and
 * creation date, and orderby sorts them. Viewing a file must start an ACTION_VIEW intent on its
 * path, and deleting it must remove exactly one file.
 */
package kr.re.etri.hywai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GalleryTest extends AppTestBase {

	/**
	 * Fails the test when success is false and returns the reply's result array.
	 */
	private JSONArray files(String method, String filter) throws Exception {
		JSONObject reply = post("GalleryManager", method, filter);
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply.getJSONArray("result");
	}

	@Test
	public void galleriesAreTheVolumes() throws Exception {
		assertEquals(2, files("getGalleries", "").length());
	}

	@Test
	public void filesAreListedByVolumeAndFilter() throws Exception {
		assertEquals(1, files("getAudioFiles", "{\"deviceType\":\"0\"}").length());
		// Volume 0 holds one audio file and volume 1 holds two.
		assertEquals(2, files("getAudioFiles", "{\"deviceType\":\"1\"}").length());
		// The artist filter "owl" matches "The Owls", so the match ignores case and may be part of
		// the name.
		assertEquals("The Owls", files("getAudioFiles", "{\"deviceType\":\"1\",\"artist\":\"owl\"}").getJSONObject(0).getString("artist"));
		// Sorting by size in ascending order puts garden.png first.
		JSONArray images = files("getImageFiles", "{\"deviceType\":\"1\",\"orderby\":[{\"keyName\":\"size\",\"isAsc\":true}]}");
		assertEquals("garden.png", images.getJSONObject(0).getString("name"));
		assertEquals(1, files("getImageFiles", "{\"deviceType\":\"1\",\"mimeType\":\"image/png\"}").length());
		// This orderby gives no isAsc, and party.mp4 is expected first.
		assertEquals("party.mp4", files("getVideoFiles", "{\"deviceType\":\"1\",\"orderby\":[{\"keyName\":\"createdDate\"}]}")
				.getJSONObject(0).getString("name"));
		// The unknown deviceType 7 fails the call.
		assertFalse(post("GalleryManager", "getImageFiles", "{\"deviceType\":\"7\"}").getBoolean("success"));
	}

	@Test
	public void datesAreTheStoredSeconds() throws Exception {
		// The createdDate string must end with the current year.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		JSONObject video = files("getVideoFiles", "{\"deviceType\":\"1\"}").getJSONObject(0);
		assertTrue(video.getString("createdDate"), video.getString("createdDate").endsWith(year));
		// The range starts two days ago at 00:00:00 and ends in 2099, and exactly one video falls
		// inside it; Calendar.MONTH counts from zero, hence the +1.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -2);
		JSONObject range = new JSONObject().put("from", new JSONObject().put("year", String.valueOf(from.get(Calendar.YEAR)))
				.put("month", String.format("%02d", from.get(Calendar.MONTH) + 1)).put("day", String.format("%02d", from.get(Calendar.DAY_OF_MONTH)))
				.put("hour", "00").put("min", "00").put("sec", "00"))
				.put("to", new JSONObject().put("year", "2099").put("month", "12").put("day", "31").put("hour", "00").put("min", "00").put("sec", "00"));
		assertEquals(1, files("getVideoFiles", new JSONObject().put("deviceType", "1").put("createdDate", range).toString()).length());
	}

	@Test
	public void viewAndDeleteFiles() throws Exception {
		for (String kind : new String[] { "Audio", "Image", "Video" }) {
			// Takes the first file of each kind on volume 1, views it and then deletes it; each
			// kind must be left with one file afterwards.
			JSONObject file = files("get" + kind + "Files", "{\"deviceType\":\"1\"}").getJSONObject(0);
			assertTrue(post("GalleryManager", "view" + kind + "File", file.toString()).getBoolean("success"));
			List<Intent> started = Host.answerStarted(controller.get());
			assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
			assertEquals(file.getString("filePath"), started.get(0).getDataString());
			assertTrue(post("GalleryManager", "delete" + kind + "File", file.toString()).getBoolean("success"));
			assertEquals(1, files("get" + kind + "Files", "{\"deviceType\":\"1\"}").length());
		}
		// getMediaFiles answers "Unsupported Operation" as its result.
		assertEquals("Unsupported Operation", post("GalleryManager", "getMediaFiles", "{}").getString("result"));
	}
}
