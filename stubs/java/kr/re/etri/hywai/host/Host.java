package kr.re.etri.hywai.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import kr.re.etri.hywaicontainer.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Stand-in for the phone around the app, on the Robolectric device: gives the device what a
 * phone has, starts the real MainActivity, and answers the activities the app starts. The start
 * (Start) and the tests share it.
 */
public class Host {

	/** Gives the device what a phone has, then builds and resumes MainActivity. */
	public static ActivityController<MainActivity> start() {
		HostWebView.scripts.clear();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next activity the app started, as the phone's apps would see it, or null.
	 */
	public static IntentForResult nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult();
	}
}
