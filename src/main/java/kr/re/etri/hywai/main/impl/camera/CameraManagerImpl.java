/*
 * Opens CameraActivity from the context given at construction whenever a picture is requested;
 * CLEAR_TOP with SINGLE_TOP lets an instance already in the task receive the intent instead of
 * stacking a new one.
 */
package kr.re.etri.hywai.main.impl.camera;

import android.content.Context;
import android.content.Intent;

import kr.re.etri.hywai.camera.CameraManager;

public class CameraManagerImpl implements CameraManager {
	
	private Context mContext = null;
	
	public CameraManagerImpl(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void takePicture() {
		Intent intent = new Intent().setClass(mContext, CameraActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
	
}
