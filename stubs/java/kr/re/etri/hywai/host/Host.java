package kr.re.etri.hywai.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.re.etri.hywaicontainer.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone around the app, on the Robolectric device: gives the device what a
 * phone has, starts the real MainActivity, and answers the activities the app starts as the
 * phone's apps would. The start (Start) and the tests share it.
 */
public class Host {
	public static boolean print = false;
	/** The running MainActivity, which device events reach. */
	public static ActivityController<MainActivity> current;

	/** Gives the device what a phone has, then builds and resumes MainActivity. */
	public static ActivityController<MainActivity> start() throws Exception {
		// the device's clock starts at the real date and time
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		HostWebView.scripts.clear();
		HostSmsManager.sent.clear();
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager packages = shadowOf(app.getPackageManager());

		// installed apps: launchable ones, and ones that open a MIME type
		installApp(packages, "com.example.browser", "Browser", launcher());
		installApp(packages, "com.example.notes", "Notes", launcher(), opens("text/*"));
		installApp(packages, "com.example.album", "Album", launcher(), opens("image/*"));
		installApp(packages, "com.example.files", "Files", opens("*/*"));

		// a playable default alarm sound and a non-zero alarm volume
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);

		// NFC
		packages.setSystemFeature(PackageManager.FEATURE_NFC, true);

		// a back camera with a flash
		packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);

		// mounted external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();

		// sensors, a GPS fix, a battery, storage, Wi-Fi and a mobile network
		Device.setUp(app);

		// the SMS/MMS store, the call log and an e-mail account
		provide(new TelephonyStore(), "sms", "mms", "call_log");
		// the contacts, calendar and media stores
		provide(new ContactsStore(), "com.android.contacts");
		provide(new CalendarStore(), "com.android.calendar");
		provide(new MediaStoreStandIn(), "media");
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.org", "com.example.mail"));

		current = Robolectric.buildActivity(MainActivity.class).setup();
		Device.reportSignal(app);
		return current;
	}

	/** Registers a stand-in provider for its authorities. */
	private static void provide(ContentProvider provider, String... authorities) {
		ProviderInfo info = new ProviderInfo();
		info.authority = String.join(";", authorities);
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		for (String authority : authorities) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
	}

	/** The running MainActivity's WebView. */
	public static WebView webView() {
		ViewGroup content = current.get().findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Taps a tag with these technologies (and an NDEF text record) on the running activity. */
	public static void tap(List<String> techs, String ndefText) {
		current.newIntent(NfcTagStandIn.tap(techs, ndefText));
	}

	/** A device event from the start's standard input, one a line. */
	public static void event(String line) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] words = line.trim().split("\\s+", 3);
		if (words[0].equals("sms") && words.length > 1) {
			Radio.receiveSms(app, words[1], words.length > 2 ? words[2] : "");
		} else if (words[0].equals("mms") && words.length > 1) {
			Radio.receiveMms(app, words[1]);
		} else if (words[0].equals("sensor") && words.length > 2 && Device.SENSORS.containsKey(words[1])) {
			String[] numbers = words[2].split("\\s+");
			float[] values = new float[numbers.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.parseFloat(numbers[i]);
			}
			Device.sensor(app, Device.SENSORS.get(words[1]), values);
		} else if (words[0].equals("location") && words.length > 2) {
			String[] numbers = (words[1] + " " + words[2]).split("\\s+");
			Device.location(app, Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]),
					numbers.length > 2 ? Double.parseDouble(numbers[2]) : 0);
		} else if (words[0].equals("tag") && words.length > 1) {
			String[] rest = line.trim().substring(3).trim().split("\\s+ndef\\s+|\\s+ndef$", 2);
			tap(Arrays.asList(rest[0].split("\\s+")), rest.length > 1 ? rest[1] : null);
		} else if (words[0].equals("notify") && words.length > 1) {
			BluetoothPeer.notify(line.trim().substring("notify".length()).trim());
		} else if (words[0].equals("back")) {
			current.get().onBackPressed();
		} else if (words[0].equals("link") && words.length > 1) {
			shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), words[1]);
		} else if (words[0].equals("upload")) {
			shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(),
					uris -> System.out.println("file input received: " + Arrays.toString(uris)), null);
		} else if (!words[0].isEmpty()) {
			System.out.println("unknown event: " + line);
		}
	}

	private static IntentFilter launcher() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}

	private static IntentFilter opens(String mimeType) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(mimeType);
		return filter;
	}

	private static void installApp(ShadowPackageManager packages, String packageName, String label,
			IntentFilter... filters) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		packages.installPackage(info);
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		ActivityInfo activity = packages.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = info.applicationInfo;
		for (IntentFilter filter : filters) {
			packages.addIntentFilterForActivity(component, filter);
		}
	}

	/** Moves the device's clock on to the real time, running what falls due on the main looper. */
	public static void idle() {
		long behind = System.currentTimeMillis() - SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(behind, 0)));
	}

	/**
	 * Takes each activity the app started since the last call, prints it when print is set, and
	 * answers the ones started for a result as the phone's apps would.
	 */
	public static List<Intent> answerStarted(Activity activity) throws Exception {
		// the shadow hands them back newest first
		List<IntentForResult> pending = new ArrayList<IntentForResult>();
		IntentForResult next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			pending.add(0, next);
		}
		List<Intent> started = new ArrayList<Intent>();
		for (IntentForResult each : pending) {
			started.add(each.intent);
			if (print) {
				System.out.println("activity started: " + each.intent.toUri(0) + extras(each.intent)
						+ (each.requestCode >= 0 ? " (for result " + each.requestCode + ")" : ""));
			}
			Intent result = (each.requestCode >= 0) ? answer(each.intent) : null;
			if (result != null) {
				shadowOf(activity).receiveResult(each.intent, Activity.RESULT_OK, result);
			}
		}
		return started;
	}

	/** The intent's extras, arrays and streams among them, which toUri leaves out. */
	private static String extras(Intent intent) {
		StringBuilder text = new StringBuilder();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(' ').append(key).append('=')
						.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return text.toString();
	}

	/** What the recorder or the camera app writes into the file of a new media store row. */
	private static Uri recorded(ContentResolver resolver, Uri uri) throws Exception {
		try (OutputStream out = resolver.openOutputStream(uri)) {
			out.write(new byte[4096]);
		}
		return uri;
	}

	/** What the phone's app for the intent hands back, or null. */
	private static Intent answer(Intent intent) throws Exception {
		Intent request = Intent.ACTION_CHOOSER.equals(intent.getAction())
				? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		if (Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
			// the file picker: a file from external storage
			File file = new File(Environment.getExternalStorageDirectory(), "picked.txt");
			try (FileWriter writer = new FileWriter(file)) {
				writer.write("picked by the file picker");
			}
			return new Intent().setData(Uri.fromFile(file));
		}
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long now = System.currentTimeMillis();
		if (MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(request.getAction())) {
			// the sound recorder: a new recording in the media store
			ContentValues recording = new ContentValues();
			recording.put("_display_name", "recording-" + now + ".amr");
			recording.put("mime_type", "audio/amr");
			return new Intent().setData(recorded(resolver, resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, recording)));
		}
		if (MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction())) {
			// the camera app's video: a new video in the media store
			ContentValues video = new ContentValues();
			video.put("_display_name", "video-" + now + ".mp4");
			video.put("mime_type", "video/mp4");
			return new Intent().setData(recorded(resolver, resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video)));
		}
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			// the camera app's picture: a small bitmap in the "data" extra
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(33, 150, 243));
			return new Intent().putExtra("data", picture);
		}
		return null;
	}
}
