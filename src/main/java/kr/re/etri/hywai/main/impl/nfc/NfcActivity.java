/*
 * Runs the NFC operations that NfcManagerImpl asks for through the "nfc.request" extra (watch,
 * erase, write, share), or handles a tag intent directly when started without that extra.
 * Foreground dispatch is enabled in startNfc with the accumulated intentFilters and techLists. It
 * is switched off in onPause and onDestroy and back on in onResume, and nfcStarted keeps it from
 * being enabled twice. Tag intents reaching onCreate or onNewIntent go through resolveIntent,
 * which stores the Tag in NfcConstants.tag and a JSON summary in NfcConstants.NFC_RESULT. write
 * and erase use that stored tag, so a tag must have been resolved first.
 */
package kr.re.etri.hywai.main.impl.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kr.re.etri.hywai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcActivity extends Activity {

	private static final String TAG = NfcActivity.class.getSimpleName();

	ImageView imageView;
	LinearLayout linearLayout;

	/**
	 * Message offered to peers by foreground push; share sets it and unshare clears it, and
	 * startNfc re-enables the push with it after every resume because stopNfc turns push off.
	 */
	private NdefMessage p2pMessage = null;
	private PendingIntent pendingIntent = null;

	/**
	 * The watch methods append here, but startNfc passes these only when dispatch is off, so
	 * additions made while it is on take effect after the next pause and resume.
	 */
	private List<IntentFilter> intentFilters = new ArrayList<IntentFilter>();
	private ArrayList<String[]> techLists = new ArrayList<String[]>();

	/**
	 * The intent resolveIntent reads; it must be non-null before resolveIntent runs, since its
	 * action is read without a check.
	 */
	private Intent savedIntent = null;

	private boolean nfcStarted = false; // true if start to NFC

	private static final String NDEF = "ndef";
	private static final String NDEF_FORMATABLE = "ndef-formatable";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "[onCreate]");

		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		imageView = new ImageView(this);
		linearLayout.addView(imageView);

		setContentView(linearLayout);

		Intent intent = getIntent();
		// Intents built by NfcManagerImpl carry this extra, while NFC dispatch intents do not,
		// which is how the two launch paths are told apart.
		String nfcRequest = intent.getStringExtra("nfc.request");
		if (nfcRequest == null) {
			// Launched by NFC dispatch: handle the tag intent directly
			setIntent(intent);
			savedIntent = intent;

			resolveIntent();
		} else {
			if (nfcRequest.equals("watch")) {
				imageView.setImageResource(R.drawable.scan);
				try {
					watch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nfcRequest.equals("erase")) {
				// Erasing writes the JSON text "[]" through the same path as write, so the tag is
				// overwritten rather than emptied of records.
				String data = "[]";
				try {
					write(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nfcRequest.equals("write")) {
				String data = intent.getStringExtra("nfc.param");
				try {
					write(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nfcRequest.equals("share")) {
				imageView.setImageResource(R.drawable.share);
				String data = intent.getStringExtra("nfc.param");
				try {
					share(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Registers an NDEF_DISCOVERED filter for every MIME type and wraps a malformed-type error
	 * into a plain Exception.
	 */
	private void watch() throws Exception {
		try {
			IntentFilter filter = createIntentFilter();
			intentFilters.add(filter);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new Exception("Invalid MIME Type");
		}
		startNfc();
	}
	
	public void watchNdef() {
		String[] list = { Ndef.class.getName() };
		addTechList(list);
		startNfc();
	}

	public void watchNdefFormatable() {
		String[] list = { NdefFormatable.class.getName() };
		addTechList(list);
		startNfc();
	}

	public void watchTag() {
		addTagFilter();
		startNfc();
	}

	/**
	 * If the data cannot be converted, the JSONException is swallowed, p2pMessage keeps its old
	 * value and no push is started.
	 */
	public void share(String data) {
		try {
			NdefRecord[] records = { NfcUtil.convert2NdefRecord(data) };
			p2pMessage = new NdefMessage(records);
			startNdefPush();
		} catch (JSONException e) {
		}
	}

	public void unshare(String data) {
		p2pMessage = null;
		stopNdefPush();
	}

	/**
	 * Writes to the tag last stored by resolveIntent, preferring an NDEF tag, then formatting an
	 * NDEF-formatable one, else failing; every error is caught and printed.
	 */
	public void write(String data) {
		Intent savedIntent = getIntent();
		if (savedIntent != null) {
			try {
				Tag tag = NfcConstants.tag;
				if (tag == null) {
					throw new Exception("No Tag");

				} else {
					NdefRecord[] records = new NdefRecord[1];
					records[0] = NfcUtil.convert2NdefRecord(data);
					NdefMessage message = new NdefMessage(records);

					Ndef ndef = Ndef.get(tag);
					if (ndef != null) {
						ndef.connect();
						try {
							if (!ndef.isWritable()) {
								throw new Exception("Tag is read only");
							}

							// Capacity is checked against the serialized message including record
							// headers; for example a 150-byte message on a tag whose getMaxSize is
							// 137 fails with "Tag capacity is 137 bytes, message is 150 bytes."
							int size = message.toByteArray().length;
							if (ndef.getMaxSize() < size) {
								String errMsg = "Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size + " bytes.";
								throw new Exception(errMsg);
							}

							ndef.writeNdefMessage(message);
						} finally {
							// Closing in finally releases the tag connection even when the
							// read-only or capacity check throws.
							ndef.close();
						}

					} else {
						NdefFormatable formatable = NdefFormatable.get(tag);
						if (formatable != null) {

							formatable.connect();
							try {
								// Formatting with the message writes it in the same step, so a
								// blank formatable tag ends up holding the data.
								formatable.format(message);
							} finally {
								formatable.close();
							}

						} else {
							throw new Exception("Tag doesn't support NDEF");
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns dispatch on, then resolves the current intent unless recycledIntent found it was
	 * replayed from history and cleared it.
	 */
	public void init() {

		Log.d(TAG, "Enabling plugin " + getIntent());

		startNfc();

		if (!recycledIntent()) {
			resolveIntent();
		}

	}

	/**
	 * ACTION_TECH_DISCOVERED is matched against the tech lists, so the filter and its tech list
	 * are added together.
	 */
	private void addTechList(String[] list) {
		addTechFilter();
		addToTechList(list);
	}

	private void addTechFilter() {
		intentFilters.add(new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED));
	}

	private void addTagFilter() {
		intentFilters.add(new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED));
	}

	private void startNfc() {
		// If the device has no adapter the method returns with nfcStarted still false, so each
		// later resume tries again.
		if (!nfcStarted) {
			createPendingIntent();
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
			if (adapter == null) {
				return;
			}
			adapter.enableForegroundDispatch(this, 
						getPendingIntent(), getIntentFilters(), getTechLists());
			// Set only once dispatch is on: before the activity is resumed enabling throws, and
			// onResume must then try again.
			nfcStarted = true;

			// Push is restored together with dispatch so an active share survives a pause and
			// resume.
			if (p2pMessage != null) {
				adapter.enableForegroundNdefPush(
						this, p2pMessage);
			}
		}
	}
	
	private void stopNfc() {
		if (nfcStarted) {
			// Cleared first, so the next startNfc rebuilds dispatch with the current filters and
			// tech lists.
			nfcStarted = false;
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
			if (adapter != null) {
				adapter.disableForegroundDispatch(this);
				adapter.disableForegroundNdefPush(this);
			}
		}
	}

	private void startNdefPush() {
		NfcAdapter.getDefaultAdapter(getApplicationContext()).enableForegroundNdefPush(this, p2pMessage);
	}

	private void stopNdefPush() {
		NfcAdapter.getDefaultAdapter(getApplicationContext()).disableForegroundNdefPush(this);
	}

	private void addToTechList(String[] techs) {
		techLists.add(techs);
	}

	/**
	 * Creates an NDEF_DISCOVERED filter that accepts any MIME type
	 */
	private IntentFilter createIntentFilter() throws IntentFilter.MalformedMimeTypeException {
		IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

		intentFilter.addDataType("*/*");

		return intentFilter;
	}

	private void createPendingIntent() {
		// Builds the cached PendingIntent only once; later calls keep the existing one.
		if (pendingIntent == null) {
			Intent intent = new Intent(this, getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		}
	}

	private PendingIntent getPendingIntent() {
		// Dispatch is given a SINGLE_TOP intent for this activity, so tags found while it is in
		// front arrive in onNewIntent instead of starting a new instance.
		return PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	private IntentFilter[] getIntentFilters() {
		return intentFilters.toArray(new IntentFilter[intentFilters.size()]);
	}

	private String[][] getTechLists() {
		// An empty prototype array lets toArray allocate a result sized to the list.
		return techLists.toArray(new String[0][0]);
	}

	/**
	 * Read the NFC tag data and fire the necessary events
	 * 
	 */
	private void resolveIntent() {
		// NDEF_DISCOVERED stores the tag's JSON in NFC_RESULT; TECH_DISCOVERED only formats an
		// event per matching tech; TAG_DISCOVERED stores the raw messages as JSON. A null action
		// stores nothing and leaves the intent in place.
		Log.d(TAG, "parseMessage " + getIntent());
		NdefMessage[] messages = null;

		String action = savedIntent.getAction();
		Log.d(TAG, "action " + action);
		if (action != null) {

			// 현재 인식된 tag 정보를 저장해 둔다.
			NfcConstants.tag = (Tag) savedIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Parcelable[] rawMessages = savedIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// The detect image tells the user a tag was read whatever its type.
			imageView.setImageResource(R.drawable.detect);

			if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
				Ndef ndef = Ndef.get(NfcConstants.tag);
				NfcConstants.NFC_RESULT = buildNdefJSON(ndef, rawMessages).toString();
			} else if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {

				for (String tagTech : NfcConstants.tag.getTechList()) {
					Log.d(TAG, tagTech);
					if (tagTech.equals(NdefFormatable.class.getName())) {
						fireNdefEvent(NDEF_FORMATABLE, null, null);
					} else if (tagTech.equals(Ndef.class.getName())) {
						Ndef ndef = Ndef.get(NfcConstants.tag);
						fireNdefEvent(NDEF, ndef, rawMessages);
					}
				}

			} else if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {

				if (rawMessages != null) {
					messages = new NdefMessage[rawMessages.length];
					for (int i = 0; i < rawMessages.length; i++) {
						messages[i] = (NdefMessage) rawMessages[i];
					}
				} else { // Unknown tag type
					// With no messages, one TNF_UNKNOWN record with empty type, id and payload is
					// built so messageToJSON still gets exactly one message.
					byte[] empty = new byte[] {};
					NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
					NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
					messages = new NdefMessage[] { msg };
				}

				NfcConstants.NFC_RESULT = NfcUtil.messageToJSON(messages).toString();

			}

			// Consume the intent when we are finished processing it.
			setIntent(new Intent());
		}

	}

	private void fireNdefEvent(String type, Ndef ndef, Parcelable[] messages) {
		// MessageFormat reads a doubled quote as one literal quote, {0} as the event type and {1}
		// as the tag JSON; for type "ndef" the second line becomes e.initEvent('ndef'). The
		// command is only logged.
		String javascriptTemplate = "var e = document.createEvent(''Events'');\n"
				+ "e.initEvent(''{0}'');\n"
				+ "e.tag = {1};\n"
				+ "document.dispatchEvent(e);";

		String tag = buildNdefJSON(ndef, messages).toString();

		String command = MessageFormat.format(javascriptTemplate, type, tag);
		
		Log.v(TAG, command);

	}

	/**
	 * Starts from ndefToJSON(ndef); when ndef is null but messages exist, the first message is
	 * added as "ndefMessage" with type "NDEF Push Protocol". Later messages are only logged.
	 */
	JSONObject buildNdefJSON(Ndef ndef, Parcelable[] messages) {

		JSONObject json = NfcUtil.ndefToJSON(ndef);

		// ndef is null for peer-to-peer
		// ndef and messages are null for NFC Formatable
		if (ndef == null && messages != null) {

			try {

				if (messages.length > 0) {
					NdefMessage message = (NdefMessage) messages[0];
					json.put("ndefMessage", NfcUtil.messageToJSON(message));
					// guessing type, TODO better guess through tech
					json.put("type", "NDEF Push Protocol");
				}

				if (messages.length > 1) {
					Log.wtf(TAG, "Expected one ndefMessage but found " + messages.length);
				}

			} catch (JSONException e) {
				Log.e("NfcPlugin", "Failed to convert ndefMessage into json", e);
			}
		}

		return json;
	}

	/**
	 * Clears the intent if the activity was launched from history.
	 * 
	 * @return true if the intent was recycled and has been cleared
	 */
	private boolean recycledIntent() {

		int flags = getIntent().getFlags();
		// Masks out the single history flag so other launch flags do not affect the test.
		if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {

			Log.i(TAG, "Launched from history, killing recycled intent");
			setIntent(new Intent());
			return true;
		}
		return false;

	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Updates both getIntent and savedIntent, because resolveIntent logs the first and reads
		// the second.
		setIntent(intent);
		savedIntent = intent;
		resolveIntent();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Android requires foreground dispatch to be disabled before the activity leaves the
		// foreground; onResume turns it back on.
		stopNfc();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "[onResume]");
		startNfc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopNfc();
	}

}
