/*
 * Starts the system image-capture activity as soon as it is created, then finishes with the result
 * code and data Intent that capture returned, so the activity that started it receives the
 * camera's result unchanged.
 */
package kr.re.etri.hywai.main.impl.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Started by CameraManagerImpl.takePicture: asks the camera for a picture and finishes with its
 * result.
 */
public class CameraActivity extends Activity {
	/**
	 * Only this one request is ever started here, so onActivityResult passes on any result without
	 * checking the code.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode, data);
		finish();
	}
}
