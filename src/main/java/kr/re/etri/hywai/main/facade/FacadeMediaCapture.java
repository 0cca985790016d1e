/*
 * Starts audio, video and image capture through MediaCaptureManagerImpl and later hands the
 * captured item back to the page in the WebView. Each start request stores the callback field of
 * its JSON parameter in one shared field, so a result delivered to onCaptured goes to the function
 * named by the most recent start; stop requests leave it untouched. onCaptured must be called by
 * the code that receives the capture activity's result, and it pushes a JSON array with the item's
 * URI string to the page through a javascript: URL.
 */
package kr.re.etri.hywai.main.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.util.Date;

import kr.re.etri.hywai.main.impl.mediacapture.MediaCaptureConstants;
import kr.re.etri.hywai.main.impl.mediacapture.MediaCaptureManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeMediaCapture {
	private static final String TAG = FacadeMediaCapture.class.getSimpleName();

	private Context context;

	/**
	 * Target for loadUrl in onCaptured, which is how capture results reach the page.
	 */
	private WebView webView;

	private MediaCaptureManagerImpl mediaCaptureManagerImpl;

	private String fileName;

	// the page function that gets the captured files, named by the start request's callback key
	private String callback = "";

	public FacadeMediaCapture(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		this.mediaCaptureManagerImpl = new MediaCaptureManagerImpl(this.context);
	}

	/**
	 * Matching ignores case, and an unknown name throws. No handler here catches failures from the
	 * manager, so those pass to the caller of request instead of becoming a success false object.
	 */
	public JSONObject request(String methodName, String param) throws Exception {
		JSONObject jResponse;

		if(methodName.equalsIgnoreCase("audioCaptureStart")) {
			jResponse = this.audioCaptureStart(param);
		} else if(methodName.equalsIgnoreCase("audioCaptureStop")) {
			jResponse = this.audioCaptureStop();
		} else if(methodName.equalsIgnoreCase("videoCaptureStart")) {
			jResponse = this.videoCaptureStart(param);
		} else if(methodName.equalsIgnoreCase("videoCaptureStop")) {
			jResponse = this.videoCaptureStop();
		} else if(methodName.equalsIgnoreCase("imageCapture")) {
			jResponse = this.imageCapture(param);
		} else {
			throw new Exception("failed:invalid methodName.");
		}

		return jResponse;
	}

	/**
	 * optString yields an empty string when the key is absent, and text that is not JSON also
	 * leaves callback empty, so a start without a callback clears the earlier one.
	 */
	private void keepCallback(String param) {
		try {
			callback = new JSONObject(param).optString("callback");
		} catch (JSONException e) {
			callback = "";
		}
	}

	JSONObject audioCaptureStart(String param) throws JSONException {
		keepCallback(param);
		mediaCaptureManagerImpl.audioCaptureStart(param);
		JSONObject jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result","SUCCESS: audioCaptureStart");
		return jResponse;
	}

	JSONObject audioCaptureStop() throws JSONException {
		mediaCaptureManagerImpl.audioCaptureStop();
		JSONObject jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result","SUCCESS: audioCaptureStop");
		return jResponse;
	}

	JSONObject videoCaptureStart(String param) throws JSONException {
		keepCallback(param);
		mediaCaptureManagerImpl.videoCaptureStart(param);
		JSONObject jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result","SUCCESS: videoCaptureStart");
		return jResponse;
	}

	JSONObject videoCaptureStop() throws JSONException {
		mediaCaptureManagerImpl.videoCaptureStop();
		JSONObject jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result","SUCCESS: videoCaptureStop");
		return jResponse;
	}

	/**
	 * The reply is built before the manager is asked to capture, but it is only returned once
	 * imageCapture comes back; if that call throws, the reply is discarded.
	 */
	JSONObject imageCapture(String param) throws JSONException {
		keepCallback(param);
		JSONObject jResponse = new JSONObject();
		jResponse.put("success", true);
		jResponse.put("result","SUCCESS: imageCapture");
		mediaCaptureManagerImpl.imageCapture(param);
		return jResponse;
	}

	/**
	 * Only RESULT_OK is handled. A request code outside the three capture constants leaves dataUri
	 * null, and nothing is sent to the page.
	 */
	public void onCaptured(int requestCode, int resultCode, Intent data) {
		String dataUri = null;
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			// capture results that come back as a content URI
			case MediaCaptureConstants.captureAudio:
				dataUri = data.getDataString();
				break;
			case MediaCaptureConstants.captureVideo:
				dataUri = data.getDataString();
				break;
			// capture result that comes back as a bitmap; stored in the media store
			case MediaCaptureConstants.captureImage:
				// The timestamp text serves as both title and description of the stored image.
				// insertImage returns the new item's URI string, or null, which the check below
				// filters out.
				String fileName = MediaCaptureConstants.timeStampFormat.format(new Date());
				Bitmap picture = (Bitmap)data.getExtras().get("data");
				dataUri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
						picture, fileName, fileName);
				break;
			}

			if(dataUri != null && dataUri.equals("") == false) {
				JSONArray jCaptureFiles = new JSONArray();
				JSONObject jCaptureFile = new JSONObject();
				try {
					jCaptureFile.put("captureFile", dataUri);
					jCaptureFiles.put(jCaptureFile);
				} catch(JSONException jsone) {
				}
				// quote turns the array text into a JavaScript string literal, so the page
				// function receives a string to parse; with callback cb the page runs
				// cb("[{\"captureFile\":...}]"). With an empty callback, the script is only a
				// parenthesised string and calls nothing.
				webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(jCaptureFiles.toString()) + ")");
			}
		}

	}

	/**
	 * Reads the DISPLAY_NAME column from the first row that the content resolver returns for uri,
	 * then closes the cursor. The query must yield a cursor with at least one row.
	 */
	private String getNamebyUri(Uri uri) {
		Cursor c = this.context.getContentResolver().query(uri, null, null, null, null);

		c.moveToFirst();
		String colString = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
		c.close();
		return colString;
	}

}
