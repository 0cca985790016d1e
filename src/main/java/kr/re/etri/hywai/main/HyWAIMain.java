/*
 * Hosts a full-screen WebView that loads its pages from an embedded local HTTP server, and passes
 * NFC tag discoveries to FacadeNFC. onResume starts the MyHTTP server once, points the WebView at
 * its index.html and turns on NFC foreground dispatch. onPause turns dispatch off, and onDestroy
 * stops the server and clears it. Tag intents arrive either as the launch intent in onCreate or
 * through onNewIntent, and resolveIntent turns each one into a list of short tech names plus a
 * JSON result string kept in NfcConstants. Activity results go first to the server's broker and
 * then to any pending file-chooser callback.
 */
package kr.re.etri.hywai.main;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

import kr.re.etri.hywai.main.facade.FacadeNFC;
import kr.re.etri.hywai.main.impl.nfc.NfcConstants;
import kr.re.etri.hywai.main.impl.nfc.NfcUtil;
import kr.re.etri.hywai.util.HyWAIWebChromeClient;
import kr.re.etri.hywai.util.HyWAIWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HyWAIMain extends Activity {
	private Intent savedIntent = null;
	public static Intent intent;

	private static final String TAG = HyWAIMain.class.getSimpleName();
	/**
	 * Static, so one server outlives a single activity instance; onResume creates it only while it
	 * is null, and onDestroy stops it and resets it to null so the next onResume builds a new one.
	 */
	private static MyHTTP mServer = null;
	/**
	 * Stays null on devices without the NFC feature, which makes onResume and onPause skip
	 * foreground dispatch.
	 */
	private static NfcAdapter mAdapter = null;

	private WebView mWebView;
	private LinearLayout mLinearLayout;

	private static final String NDEF = "ndef";
	private static final String NDEF_FORMATABLE = "ndef-formatable";

	/**
	 * The pending intent, filters and tech lists are built in onCreate and handed together to
	 * enableForegroundDispatch in onResume.
	 */
	private static PendingIntent mPendingIntent = null;
	private static IntentFilter[] mFilters;
	private static String[][] mTechLists;

	/**
	 * Back-to-exit state: the flag marks a first Back press that is still within BACKKEY_TIMEOUT
	 * seconds, and the time records when that press happened.
	 */
	private boolean mIsBackKeyPressed = false;
	private long mCurrentTimeInMillis = 0;
	private static final int BACKKEY_TIMEOUT = 2;
	private static final int MSG_TIMER_EXPIRED = 1;
	private static final int MILLIS_IN_SEC = 1000;
	private static boolean hasNFC = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView must exist before setLayout, which configures it and places it in the
		// content view.
		mWebView = new WebView(this);
		setLayout();

		Log.w(TAG, "hywai started.");

		hasNFC = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_NFC);
		if (hasNFC) {
			mAdapter = NfcAdapter.getDefaultAdapter(this);

			// SINGLE_TOP with CLEAR_TOP brings tag intents back to the running instance through
			// onNewIntent instead of starting a new activity; the mutable flag lets the system add
			// the tag extras to this intent.
			mPendingIntent = PendingIntent.getActivity(
					this,
					0,
					new Intent(this, getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_MUTABLE);
			IntentFilter ndef = new IntentFilter(
					NfcAdapter.ACTION_NDEF_DISCOVERED);
			IntentFilter tech = new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED);
			IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			mFilters = new IntentFilter[] { ndef, tech, tag };

			// Technology-based dispatch matches only tags that support MifareClassic.
			mTechLists = new String[][] { new String[] { MifareClassic.class.getName() }};

			// Handles the case where the activity itself was launched by a tag discovery; any
			// other launch action matches no branch in resolveIntent.
			Intent intent = getIntent();
			resolveIntent(intent);

		}

	}

	/**
	 * Sorts an NFC intent by its action and hands FacadeNFC the tag's tech names together with a
	 * JSON payload, or an empty string when no NDEF data is read. Each tech name drops the first
	 * 17 characters of the class name, so android.nfc.tech.MifareClassic becomes MifareClassic.
	 * The tag is also stored in NfcConstants.tag; intents with other actions are ignored.
	 */
	void resolveIntent(Intent intent) {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Log.e(TAG, "ACTION_NDEF_DISCOVERED detected");
			NfcConstants.tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// A missing tag means only the raw messages are available, so Ndef stays null and
			// buildNdefJSON takes its message-only path.
			Ndef ndef = (NfcConstants.tag == null) ? null : Ndef.get(NfcConstants.tag);

			ArrayList<String> tech = new ArrayList<String>();
			if (NfcConstants.tag == null) {
				// Without a tag there is no tech list, so the placeholder NDEFMessage is the only
				// entry.
				tech.add("NDEFMessage");
			} else {
				String[] tagTechs = NfcConstants.tag.getTechList();
				for (String tagTech : tagTechs) {
					Log.e(TAG, "tagTech: " + tagTech);
					String techName = tagTech.substring(17);
					tech.add(techName);
				}
			}
			
			NfcConstants.NFC_RESULT = buildNdefJSON(ndef, rawMsgs).toString();
			FacadeNFC fn = new FacadeNFC(this);
			fn.resolve(tech, NfcConstants.NFC_RESULT);
			
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			Log.e(TAG, "ACTION_TECH_DISCOVERED detected");
			
			NfcConstants.tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Log.e(TAG, "tag: " + NfcConstants.tag);
			ArrayList<String> tech = new ArrayList<String>();
			// This branch expects the tag extra to be present, since getTechList is called on it
			// directly.
			String[] tagTechs = NfcConstants.tag.getTechList();
			for ( String tagTech : tagTechs )
			{
				String techName = tagTech.substring(17);
				tech.add(techName);
			}
			
			Log.d(TAG, "[ACTION_TECH_DISCOVERED] tech: " + tech);
			FacadeNFC fn = new FacadeNFC(this);
			// Tech discovery reads no NDEF data here, so FacadeNFC receives an empty result.
			fn.resolve(tech, "");
			
		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			Log.e(TAG, "ACTION_TAG_DISCOVERED detected");
			NfcConstants.tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			
			if (rawMsgs != null) {
				ArrayList<String> tech = new ArrayList<String>();
				if (NfcConstants.tag == null) {
					tech.add("NDEFMessage");
				} else {
					String[] tagTechs = NfcConstants.tag.getTechList();
					for (String tagTech : tagTechs) {
						Log.e(TAG, "tagTech: " + tagTech);
						String techName = tagTech.substring(17);
						tech.add(techName);
					}
				}
				
				// The extras arrive as Parcelable, so each one is cast to NdefMessage before
				// NfcUtil converts the whole array.
				NdefMessage msgs[] = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
				
				NfcConstants.NFC_RESULT = NfcUtil.messageToJSON(msgs).toString();
				Log.e(TAG, "result: " + NfcConstants.NFC_RESULT);
				FacadeNFC fn = new FacadeNFC(this);
				fn.resolve(tech, NfcConstants.NFC_RESULT);
				
			} else {
				ArrayList<String> tech = new ArrayList<String>();
				// With neither messages nor a tag there is nothing to report, so FacadeNFC is not
				// called.
				if (NfcConstants.tag != null) {
					String[] tagTechs = NfcConstants.tag.getTechList();
					for ( String tagTech : tagTechs )
					{
						Log.e(TAG, "tagTech: " + tagTech);
						String techName = tagTech.substring(17);
						tech.add(techName);
					}
					
					Log.d(TAG, "[ACTION_TAG_DISCOVERED] tech: " + tech);
					FacadeNFC fn = new FacadeNFC(this);
					fn.resolve(tech, "");
				}
			}
		}
	}

	/*
	 * -------------------------------------- Internal Methods
	 * --------------------------------------
	 */

	/**
	 * Builds the JavaScript that dispatches an NDEF event and logs it.
	 */
	private void fireNdefEvent(String type, Ndef ndef, Parcelable[] messages) {

		// quotes are doubled because MessageFormat treats a single quote as an escape
		String javascriptTemplate = "var e = document.createEvent(''Events'');\n"
				+ "e.initEvent(''{0}'');\n"
				+ "e.tag = {1};\n"
				+ "document.dispatchEvent(e);";

		// The tag JSON is placed into the template without quotes, so it becomes a JavaScript
		// object literal assigned to e.tag.
		JSONObject jsonObject = buildNdefJSON(ndef, messages);
		String tag = jsonObject.toString();

		// MessageFormat fills {0} with the event type and {1} with the JSON text; the finished
		// script is written to the verbose log.
		String command = MessageFormat.format(javascriptTemplate, type, tag);
		Log.v(TAG, command);

	}

	/**
	 * Helper to build the NDEF json.
	 * 
	 * @return JSONObject
	 */
	JSONObject buildNdefJSON(Ndef ndef, Parcelable[] messages) {

		// Starts from NfcUtil's description of the Ndef tag, and adds message data only in the
		// case handled below.
		JSONObject json = NfcUtil.ndefToJSON(ndef);

		// ndef is null for peer-to-peer
		// ndef and messages are null for ndef format-able
		if (ndef == null && messages != null) {

			try {

				// Only the first message is kept; an empty array leaves the JSON without
				// ndefMessage or type.
				if (messages.length > 0) {
					NdefMessage message = (NdefMessage) messages[0];
					json.put("ndefMessage", NfcUtil.messageToJSON(message));
					// guessing type, would prefer a more definitive way to
					// determine type
					json.put("type", "NDEF Push Protocol");
				}

				if (messages.length > 1) {
					Log.wtf(TAG, "Expected one ndefMessage but found "
							+ messages.length);
				}

			} catch (JSONException e) {
				// shouldn't happen
				Log.e(TAG, "Failed to convert ndefMessage into json", e);
			}
		}

		return json;
	}

	/*
	 * -------------------------------------- Override Methods
	 * --------------------------------------
	 */

	@Override
	public void onNewIntent(Intent intent) {
		Log.e(TAG, "[onNewIntent] Discovered tag with intent: " + intent);
		// Tags seen while the activity is in front arrive here through the foreground-dispatch
		// pending intent.
		resolveIntent(intent);
	}

	/** Called when the activity will start interacting with the user. */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "[onResume]");

		try {
			// This guard keeps a single server across repeated resumes; the WebView setup and page
			// load below run only when a new server is created.
			if (mServer == null) {
				mServer = new MyHTTP(this, mWebView);
				Log.e(TAG, "[onResume] MyHTTP is created");
				
				try						// looked up reflectively, ignored if unavailable
				{
					// Undoes the reflective onPause and the pauseTimers call made in onDestroy, so
					// pages run again under the new server.
					Method m = WebView.class.getMethod("onResume");
					m.invoke(mWebView);
				}
				catch ( Exception e )
				{
					// do nothing
				}
				mWebView.resumeTimers();

				// The page is fetched from the embedded server on its own TCP port, so the assets
				// and the /hywai calls come from the same origin.
				mWebView.loadUrl("http://localhost:" + mServer.myTcpPort
						+ "/index.html");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// If the server cannot be created, mServer stays null and the next onResume tries
			// again.
			Toast.makeText(this, "HyWAI server failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (mAdapter != null) {
			// Foreground dispatch is on only while the activity is resumed, and onPause switches
			// it off again, as the NFC API requires.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	/** Called when the system is about to start resuming a previous activity. */
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "[onPause]");
		
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "[onStop]");
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try						// looked up reflectively, ignored if unavailable
		{
			Method m = WebView.class.getMethod("onPause");
			m.invoke(mWebView);
		}
		catch ( Exception e )
		{
			// do nothing
		}
		// pauseTimers stops JavaScript timers for every WebView in the process, not just this one.
		mWebView.pauseTimers();
		Log.e(TAG, "[onDestroy]");

		// Stopping also shuts down the broker through MyHTTP.stop; clearing the static field lets
		// a later instance start a fresh server.
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; exiting takes two presses once there is no page
		// left to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			if (!mIsBackKeyPressed) {
				mIsBackKeyPressed = true;
				mCurrentTimeInMillis = Calendar.getInstance().getTimeInMillis();
				startBackKeyTimer();
				Toast.makeText(HyWAIMain.this, "Press Back again to Exit.",
						Toast.LENGTH_SHORT).show();
			} else {
				mIsBackKeyPressed = false;
				// Example: a first press at t and a second at t+1500 ms gives 1500 <= 2000, so the
				// activity finishes. If the timer message has already cleared the flag, the press
				// counts as a new first press instead.
				if (Calendar.getInstance().getTimeInMillis() <= mCurrentTimeInMillis
						+ (BACKKEY_TIMEOUT * MILLIS_IN_SEC)) {
					finish();
				}
			}
		}
	}

	private void startBackKeyTimer() {
		// After BACKKEY_TIMEOUT seconds the handler clears the flag, so a late second press starts
		// the sequence over.
		mBackKeyTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED,
				BACKKEY_TIMEOUT * MILLIS_IN_SEC);
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the activity, so
	 * the flag is reset on that thread.
	 */
	private Handler mBackKeyTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER_EXPIRED:
				mIsBackKeyPressed = false;
				break;
			}
		}
	};

	private void setLayout() {
		// Must run before setContentView, which is called at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setWebViewClient(new HyWAIWebViewClient(this));
		mWebView.setWebChromeClient(new HyWAIWebChromeClient(this));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Geolocation data is kept under the app's private files directory.
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(
				getFilesDir().getPath());
		mLinearLayout.addView(mWebView);
		setContentView(mLinearLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mServer != null) {
			// The broker sees every activity result first, whether or not it belongs to the file
			// chooser.
			mServer.hywaiBroker.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == HyWAIWebChromeClient.FILECHOOSER_RESULTCODE
				&& HyWAIWebChromeClient.mUploadMessage != null) {
			Uri result = null;

			// A cancelled or empty pick delivers null, which still completes the WebView's pending
			// upload.
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}

			HyWAIWebChromeClient.mUploadMessage.onReceiveValue(result);
			// Cleared so that a later chooser request can install its own callback.
			HyWAIWebChromeClient.mUploadMessage = null;
		}
	}
}
