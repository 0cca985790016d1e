/*
 * Implements NfcManager by starting NfcActivity with a "nfc.request" extra naming the operation
 * and, for write and share, an "nfc.param" payload. Each request uses its own NfcConstants code,
 * so clear and unshare can close the matching activity with finishActivity. The context must be an
 * Activity, since every method casts it.
 */
package kr.re.etri.hywai.main.impl.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kr.re.etri.hywai.nfc.NfcManager;

public class NfcManagerImpl implements NfcManager {
	
	private Context context;

	public NfcManagerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void watch() {
		Intent intent = new Intent().setClass(context, NfcActivity.class);
		// If an NfcActivity is already on top, SINGLE_TOP routes this intent to its onNewIntent;
		// the intent has no action, so resolveIntent does nothing with it there.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("nfc.request", "watch");
		((Activity)context).startActivityForResult(intent, NfcConstants.WATCH);
		
	}

	/**
	 * Closes only an activity started with the WATCH request code.
	 */
	@Override
	public void clear() {
		((Activity)context).finishActivity(NfcConstants.WATCH);
	}

	@Override
	public void write(String data) {
		
		Intent intent = new Intent().setClass(context, NfcActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("nfc.request", "write");
		intent.putExtra("nfc.param", data);
		((Activity)context).startActivityForResult(intent, NfcConstants.WRITE);
	}

	@Override
	public void erase() {
		Intent intent = new Intent().setClass(context, NfcActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("nfc.request", "erase");
		((Activity)context).startActivityForResult(intent, NfcConstants.ERASE);
	}

	@Override
	public void share(String data) {
		Intent intent = new Intent().setClass(context, NfcActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("nfc.request", "share");
		intent.putExtra("nfc.param", data);
		((Activity)context).startActivityForResult(intent, NfcConstants.SHARE);
	}

	/**
	 * Closes the activity started with the SHARE code; its onDestroy runs stopNfc, which turns off
	 * push.
	 */
	@Override
	public void unshare() {
		((Activity)context).finishActivity(NfcConstants.SHARE);		
	}

}
