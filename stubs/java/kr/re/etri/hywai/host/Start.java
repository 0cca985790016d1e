package kr.re.etri.hywai.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.re.etri.hywaicontainer.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the real MainActivity under Robolectric (the Android host here) so that MyHTTP
 * answers on localhost:8080, prints each activity the app starts and each javascript: URL it
 * loads and each toast it shows, reads device events from standard input, and serves until
 * Ctrl-C, end of input or the app's exit. Its device clock runs with real time (Host.idle).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String END = "\u0000end";

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void serve() throws Exception {
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
					String line;
					while ((line = in.readLine()) != null) {
						lines.add(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lines.add(END);
			}
		});
		reader.setDaemon(true);

		Host.print = true;
		ActivityController<MainActivity> controller = Host.start();
		System.out.println("HyWAI serves on http://localhost:8080 (Ctrl-C or end of input stops it)");
		reader.start();
		int toasts = 0;
		while (!controller.get().isFinishing()) {
			Host.idle();
			Host.answerStarted(controller.get());
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (END.equals(line)) {
				break;
			} else if (line != null) {
				Host.event(line);
			}
		}
		if (controller.get().isFinishing()) {
			System.out.println("HyWAI has exited");
		}
		controller.pause().stop().destroy();
	}
}
