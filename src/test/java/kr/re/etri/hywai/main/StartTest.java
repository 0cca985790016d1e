/*
 * Talks to the app's embedded HTTP server at SERVER, which serves pages from assets, answers JSON
 * posts whose manager and method name a call, and refuses callers from other sites until the page
 * enables external access. raw sends a hand-built request, so headers such as Host and Origin can
 * be set exactly.
 */
package kr.re.etri.hywai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void servesThePageFromAssets() throws Exception {
		String page = await(() -> read(new URL(SERVER + "/index.html").openStream()));
		assertTrue(page.contains("/hywai"));
		// An asset that does not exist is answered with a 404 status line.
		assertTrue(raw("GET /missing.html HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 404"));
	}

	@Test
	public void answersOSNameAndPort() throws Exception {
		JSONObject os = post("AnyManager", "getOSName", "");
		assertTrue(os.getBoolean("success"));
		assertEquals("android", os.getString("result"));
		assertEquals(8080, post("AnyManager", "getPort", "").getInt("result"));
	}

	@Test
	public void externalAccessFollowsTheSetting() throws Exception {
		// The body names the call directly, as a post would, so only the Host and Origin headers
		// decide whether the request is refused.
		String body = "{\"packageName\":\"p\",\"className\":\"X\",\"methodName\":\"getOSName\",\"param\":\"\"}";
		String request = "POST /hywai HTTP/1.1\r\nHost: example.org:8080\r\nConnection: close\r\n"
				+ "Content-Length: " + body.length() + "\r\n\r\n" + body;
		// With Host naming another site, the server refuses by default.
		assertTrue(raw(request).contains("Unauthorized Access"));
		// a page of another site in the device's browser
		assertTrue(raw(request.replace("example.org:8080", "localhost:8080\r\nOrigin: http://example.org")).contains("Unauthorized Access"));
		// Once the page enables external access, the same foreign-host request gets the OS name
		// back.
		post("AnyManager", "setExternalHttpAccessEnabled", "{\"enable\":true}");
		assertTrue(raw(request).contains("android"));
	}

	@Test
	public void unknownManagerIsRefused() throws Exception {
		JSONObject reply = post("NoSuchManager", "anything", "");
		assertFalse(reply.getBoolean("success"));
		assertEquals("unknown manager", reply.getString("result"));
	}
}
