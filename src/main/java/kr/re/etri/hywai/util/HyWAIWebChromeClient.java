/*
 * When a page's file input is used, stores a one-Uri adapter in the static mUploadMessage and
 * starts a chooser for any openable content. The Activity's result handler must later pass the
 * chosen Uri, or null, to mUploadMessage to complete the WebView's callback.
 */
package kr.re.etri.hywai.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens a chooser for a file input in the page; HyWAIMain.onActivityResult hands the chosen Uri
 * back through mUploadMessage.
 */
public class HyWAIWebChromeClient extends WebChromeClient {
	public static final int FILECHOOSER_RESULTCODE = 14848;
	/**
	 * Static, and replaced on each chooser, so only the most recent request can be answered.
	 */
	public static ValueCallback<Uri> mUploadMessage;

	private Activity mActivity;

	public HyWAIWebChromeClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		mUploadMessage = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// null is passed on as null, which the WebView treats as a cancelled pick.
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		};
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		mActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"),
				FILECHOOSER_RESULTCODE);
		return true;
	}
}
