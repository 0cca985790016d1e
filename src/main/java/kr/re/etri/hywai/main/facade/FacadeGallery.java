/*
 * Serves gallery requests from a WebView page: request selects a handler by case-insensitive
 * method name, and each handler calls one of two helpers built from the same Context.
 * GalleryManagerImpl supplies the list of galleries, and GalleryImpl lists, opens and deletes
 * audio, image and video items. Listing handlers copy the public fields of each returned item into
 * a JSONObject and collect those objects in a JSONArray under result; the view and delete handlers
 * reply with fixed text. Every handler turns an exception into success false with the message as
 * result, but an unknown method name throws from request instead of producing such an object.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

import kr.re.etri.hywai.gallery.AudioFile;
import kr.re.etri.hywai.gallery.Gallery;
import kr.re.etri.hywai.gallery.ImageFile;
import kr.re.etri.hywai.gallery.VideoFile;
import kr.re.etri.hywai.main.impl.gallery.GalleryImpl;
import kr.re.etri.hywai.main.impl.gallery.GalleryManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeGallery {
	private static final String TAG = FacadeGallery.class.getSimpleName();

	/**
	 * Kept so that both helpers are built from the same Context.
	 */
	private Context context;

	private GalleryManagerImpl galleryManagerImpl;

	private GalleryImpl galleryImpl;

	public FacadeGallery(Context context) {
		this.context = context;
		this.galleryManagerImpl = new GalleryManagerImpl(this.context);
		this.galleryImpl = new GalleryImpl(this.context);
	}

	/**
	 * The webView argument is only forwarded to the handlers. Matching ignores case, so
	 * getimagefiles also works; any other name throws an Exception with the text failed:invalid
	 * methodName. rather than returning a success false object.
	 */
	public JSONObject request(WebView webView, String methodName, String param) throws Exception {
		JSONObject jResponse;

		if(methodName.equalsIgnoreCase("getGalleries")) {
			jResponse = this.getGalleries(webView);
		} else if(methodName.equalsIgnoreCase("getAudioFiles")) {
			jResponse = this.getAudioFiles(webView, param);
		} else if(methodName.equalsIgnoreCase("getImageFiles")) {
			jResponse = this.getImageFiles(webView, param);
		} else if(methodName.equalsIgnoreCase("getVideoFiles")) {
			jResponse = this.getVideoFiles(webView, param);
		} else if(methodName.equalsIgnoreCase("getMediaFiles")) {
			jResponse = this.getMediaFiles(webView, param);
		} else if(methodName.equalsIgnoreCase("viewAudioFile")) {
			jResponse = this.viewAudioFile(webView, param);
		} else if(methodName.equalsIgnoreCase("viewImageFile")) {
			jResponse = this.viewImageFile(webView, param);
		} else if(methodName.equalsIgnoreCase("viewVideoFile")) {
			jResponse = this.viewVideoFile(webView, param);
		} else if(methodName.equalsIgnoreCase("deleteAudioFile")) {
			jResponse = this.deleteAudioFile(webView, param);
		} else if(methodName.equalsIgnoreCase("deleteImageFile")) {
			jResponse = this.deleteImageFile(webView, param);
		} else if(methodName.equalsIgnoreCase("deleteVideoFile")) {
			jResponse = this.deleteVideoFile(webView, param);
		} else {
			throw new Exception("failed:invalid methodName.");
		}

		return jResponse;
	}

	/**
	 * Each gallery becomes an object holding only its deviceType, and an empty list from the
	 * manager still gives success true with an empty array. The initial empty list is replaced by
	 * the manager's result before it is read.
	 */
	JSONObject getGalleries(WebView webView) throws JSONException {
		ArrayList<Gallery> galleries = new ArrayList<Gallery>();
		JSONObject jGallery;
		JSONArray jGalleries = new JSONArray();
		JSONObject jResponse;
		try {
			galleries = galleryManagerImpl.getGalleries();

			// A null list from the manager makes this loop throw, which ends in the catch as
			// success false with the exception message.
			for(Gallery gallery : galleries) {
				jGallery = new JSONObject();
				jGallery.put("deviceType", gallery.deviceType);
				jGalleries.put(jGallery);
			}
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jGalleries);
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * The filter string goes to GalleryImpl unchanged, with no parsing here. Each audio item
	 * yields eleven keys, including album, artist and duration; the image listing lacks all three.
	 */
	JSONObject getAudioFiles(WebView webView, String audioFileFilter) throws JSONException {
		ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
		JSONObject jAudioFile;
		JSONArray jAudioFiles = new JSONArray();
		JSONObject jResponse;
		try {
			audioFiles = galleryImpl.getAudioFiles(audioFileFilter);

			for(AudioFile audioFile : audioFiles) {
				jAudioFile = new JSONObject();
				jAudioFile.put("id", audioFile.id);
				jAudioFile.put("deviceType", audioFile.deviceType);
				// Where a field holds null, org.json's put drops that key, so the item's object
				// simply lacks it.
				jAudioFile.put("name", audioFile.name);
				jAudioFile.put("album", audioFile.album);
				jAudioFile.put("artist", audioFile.artist);
				jAudioFile.put("duration", audioFile.duration);
				jAudioFile.put("createdDate", audioFile.createdDate);
				jAudioFile.put("filePath", audioFile.filePath);
				jAudioFile.put("mimeType", audioFile.mimeType);
				jAudioFile.put("modifiedDate", audioFile.modifiedDate);
				jAudioFile.put("size", audioFile.size);
				jAudioFiles.put(jAudioFile);
			}
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jAudioFiles);
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Same steps as getAudioFiles, but for images: eight keys per item, with no album, artist or
	 * duration.
	 */
	JSONObject getImageFiles(WebView webView, String imageFileFilter) throws JSONException {
		ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
		JSONObject jImageFile;
		JSONArray jImageFiles = new JSONArray();
		JSONObject jResponse;
		try {
			imageFiles = galleryImpl.getImageFiles(imageFileFilter);

			for(ImageFile imageFile : imageFiles) {
				jImageFile = new JSONObject();
				jImageFile.put("id", imageFile.id);
				jImageFile.put("deviceType", imageFile.deviceType);
				jImageFile.put("name", imageFile.name);
				jImageFile.put("createdDate", imageFile.createdDate);
				jImageFile.put("filePath", imageFile.filePath);
				jImageFile.put("mimeType", imageFile.mimeType);
				jImageFile.put("modifiedDate", imageFile.modifiedDate);
				jImageFile.put("size", imageFile.size);
				jImageFiles.put(jImageFile);
			}
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jImageFiles);
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Same steps as getAudioFiles, but for videos: nine keys per item, keeping duration but not
	 * album or artist.
	 */
	JSONObject getVideoFiles(WebView webView, String videoFileFilter) throws JSONException {
		ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();
		JSONObject jVideoFile;
		JSONArray jVideoFiles = new JSONArray();
		JSONObject jResponse;
		try {
			videoFiles = galleryImpl.getVideoFiles(videoFileFilter);

			for(VideoFile videoFile : videoFiles) {
				jVideoFile = new JSONObject();
				jVideoFile.put("id", videoFile.id);
				jVideoFile.put("deviceType", videoFile.deviceType);
				jVideoFile.put("name", videoFile.name);
				jVideoFile.put("duration", videoFile.duration);
				jVideoFile.put("createdDate", videoFile.createdDate);
				jVideoFile.put("filePath", videoFile.filePath);
				jVideoFile.put("mimeType", videoFile.mimeType);
				jVideoFile.put("modifiedDate", videoFile.modifiedDate);
				jVideoFile.put("size", videoFile.size);
				jVideoFiles.put(jVideoFile);
			}
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jVideoFiles);
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Always answers success false with Unsupported Operation; neither helper is called and the
	 * filter is not read.
	 */
	JSONObject getMediaFiles(WebView webView, String mediaFileFilter) throws JSONException {
		JSONObject jResponse = new JSONObject();
		jResponse.put("success", false);
		jResponse.put("result", "Unsupported Operation");
		return jResponse;
	}

	/**
	 * The audioFile text goes to GalleryImpl as given; result is the fixed text success whenever
	 * the call returns without throwing.
	 */
	JSONObject viewAudioFile(WebView webView, String audioFile) throws JSONException {
		JSONObject jResponse;
		try {
			galleryImpl.viewAudioFile(audioFile);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Like viewAudioFile, but hands the imageFile text to GalleryImpl's image viewer.
	 */
	JSONObject viewImageFile(WebView webView, String imageFile) throws JSONException {
		JSONObject jResponse;
		try {
			galleryImpl.viewImageFile(imageFile);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Like viewAudioFile, but for the video item named by videoFile.
	 */
	JSONObject viewVideoFile(WebView webView, String videoFile) throws JSONException {
		JSONObject jResponse;
		try {
			galleryImpl.viewVideoFile(videoFile);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Passes the audioFile text to GalleryImpl for deletion; the success reply carries
	 * success:deleted. instead of the plain success that the view handlers return.
	 */
	JSONObject deleteAudioFile(WebView webView, String audioFile) throws JSONException {
		JSONObject jResponse;
		try {
			galleryImpl.deleteAudioFile(audioFile);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:deleted.");
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Deletes the image named by imageFile and replies like deleteAudioFile.
	 */
	JSONObject deleteImageFile(WebView webView, String imageFile) throws JSONException {
		JSONObject jResponse;
		try {
			galleryImpl.deleteImageFile(imageFile);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:deleted.");
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	/**
	 * Deletes the video named by videoFile and replies like deleteAudioFile.
	 */
	JSONObject deleteVideoFile(WebView webView, String videoFile) throws JSONException {
		JSONObject jResponse;
		try {
			galleryImpl.deleteVideoFile(videoFile);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:deleted.");
		} catch(Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

}
