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

/**
 * The start: runs the real MainActivity under Robolectric (the Android host here) so that MyHTTP
 * answers on localhost:8080, prints each activity the app starts and each javascript: URL it
 * loads, reads device events from standard input, and serves until Ctrl-C or end of input.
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
		while (true) {
			Host.idle();
			Host.answerStarted(controller.get());
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (END.equals(line)) {
				break;
			} else if (line != null) {
				Host.event(line);
			}
		}
		controller.pause().stop().destroy();
	}
}
