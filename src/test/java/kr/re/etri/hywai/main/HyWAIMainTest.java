/*
 * Drives the main activity through the test base's controller under Robolectric: the back key's
 * two-press exit, the web view's file chooser, and how non-page links are handed to other apps.
 * Each test calls the web view's shown client or chrome client directly, then reads back, through
 * Host.answerStarted, the intents the activity started, in start order.
 */
package kr.re.etri.hywai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HyWAIMainTest extends AppTestBase {

	@Test
	public void backAsksOnceThenExits() throws Exception {
		controller.get().onBackPressed();
		assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
		// past 2 s on the device's clock, which runs with real time, the back key asks again
		Thread.sleep(2100);
		Host.idle();
		controller.get().onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(controller.get().isFinishing());
		// Pressed right after the second toast, this third press falls inside the window and
		// finishes the activity.
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void fileInputGetsThePickedFile() throws Exception {
		final Uri[][] chosen = new Uri[1][];
		// The callback stores the delivered Uri array in a one-slot holder, because a lambda can
		// only write through an effectively final reference.
		shadowOf(Host.webView()).getWebChromeClient().onShowFileChooser(Host.webView(), uris -> chosen[0] = uris, null);
		// The first started intent is the chooser; answering it is what sends back the file ending
		// in picked.txt.
		Intent chooser = Host.answerStarted(controller.get()).get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(chosen[0][0].getPath().endsWith("picked.txt"));
	}

	@Test
	public void linksOpenOutside() throws Exception {
		// Web, tel with and without slashes, and sms URLs must each be claimed by the client
		// (true) rather than loaded in the view.
		for (String url : new String[] { "http://example.org/", "tel://0101234", "sms:0105678", "tel:0109999" }) {
			assertTrue(shadowOf(Host.webView()).getWebViewClient().shouldOverrideUrlLoading(Host.webView(), url));
		}
		List<Intent> started = Host.answerStarted(controller.get());
		assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
		assertEquals(Intent.ACTION_DIAL, started.get(1).getAction());
		// The sms link keeps its whole URL as data and is typed for the messaging app, unlike the
		// tel links, which become dial intents.
		assertEquals("sms:0105678", started.get(2).getDataString());
		assertEquals("vnd.android-dir/mms-sms", started.get(2).getType());
		assertEquals(Intent.ACTION_DIAL, started.get(3).getAction());
	}
}
