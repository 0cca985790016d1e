package kr.re.etri.hywai.main.impl.gallery;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;

import kr.re.etri.hywai.gallery.Gallery;
import kr.re.etri.hywai.gallery.GalleryManager;

public class GalleryManagerImpl implements GalleryManager {

	private Context context;
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWritable = false;
	
	
	public GalleryManagerImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public ArrayList<Gallery> getGalleries() {
		ArrayList<Gallery> galleries = new ArrayList<Gallery>();
		
		// internal memory and content provider would be shown catagorized with device type.
		Gallery iGallery = new Gallery();
		iGallery.deviceType = GalleryConstants.INTERNAL;
		galleries.add(iGallery);

		// only if external memory is available(mounted) 
		// external memory and content provider would be shown catagorized with device type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWritable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWritable = false;
		}
		
		if (mExternalStorageAvailable && mExternalStorageWritable) {
			Gallery eGallery = new Gallery();
			eGallery.deviceType = GalleryConstants.EXTERNAL;
			galleries.add(eGallery);
		}
		
		return galleries;
	}

}
