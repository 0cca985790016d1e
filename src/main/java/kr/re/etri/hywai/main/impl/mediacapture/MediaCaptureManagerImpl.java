/*
 * Launches the platform's sound recorder, camera and video recorder through MediaStore intents,
 * and closes the recorders again. Each start passes a request code from MediaCaptureConstants to
 * startActivityForResult, so the matching stop can close that same activity with finishActivity.
 */
package kr.re.etri.hywai.main.impl.mediacapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import kr.re.etri.hywai.mediacapture.MediaCaptureManager;

/**
 * @brief MediaCaptureManagerImpl.java
 * class for MediaCaptureManager impl
 * 
 * @class MediaCaptureManagerImpl class
 * MediaCapture 를 위한 impl 클래스
 */

public class MediaCaptureManagerImpl implements MediaCaptureManager {
	@SuppressWarnings("unused")
	private static final String TAG = MediaCaptureManagerImpl.class
			.getSimpleName();

	/**
	 * Every method casts this to Activity, so a context that is not an Activity throws
	 * ClassCastException on the first call.
	 */
	Context context;

	public MediaCaptureManagerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void audioCaptureStart(String captureOption) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		((Activity)context).startActivityForResult(intent, MediaCaptureConstants.captureAudio);
	}

	/**
	 * Closes only an activity launched with captureAudio (101), so a video capture started earlier
	 * keeps running.
	 */
	@Override
	public void audioCaptureStop() {
		((Activity) context).finishActivity(MediaCaptureConstants.captureAudio);

	}
	
	@Override
	public void imageCapture(String captureOption) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity) context).startActivityForResult(intent, MediaCaptureConstants.captureImage);
	}

	@Override
	public void videoCaptureStart(String captureOption) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
		((Activity) context).startActivityForResult(intent, MediaCaptureConstants.captureVideo);
	}

	/**
	 * Pairs with videoCaptureStart through request code captureVideo (103).
	 */
	@Override
	public void videoCaptureStop() {
		((Activity) context).finishActivity(MediaCaptureConstants.captureVideo);
	}

}
