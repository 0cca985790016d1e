/*
 * Collects media store URIs, column projections, query fragments and key names for audio, image
 * and video galleries. Internal and external storage have separate URIs per media kind, and the
 * INTERNAL and EXTERNAL strings tag which one a gallery or file belongs to. The three projections
 * share their first six columns in one order, so those indexes mean the same in any of them.
 */
package kr.re.etri.hywai.main.impl.gallery;

import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;

public class GalleryConstants {

	/**
	 * Gallery kinds as ints 0 to 2, one per media type.
	 */
	final static public int AUDIO_GALLERY = 0;
	final static public int IMAGE_GALLERY = 1;
	final static public int VIDEO_GALLERY = 2;
	
	/**
	 * Device type codes kept as strings: 0 for internal storage, 1 for external.
	 */
	final static public String INTERNAL = "0";
	final static public String EXTERNAL = "1";
	
	final static public String SORTORDER_ASC = "ASC";
	final static public String SORTORDER_DESC = "DESC";
	
	final static public String ORDERBY = "orderby";
	final static public String deviceType = "deviceType";
	
	/**
	 * Padded with spaces so clauses join by plain concatenation, e.g. a + QUERYOPR_AND + b;
	 * INSENSITIVE adds SQLite's NOCASE collation so a comparison ignores ASCII case.
	 */
	final static public String QUERYOPR_AND = " AND ";
	final static public String QUERYOPR_OR = " OR ";
	final static public String INSENSITIVE = " COLLATE NOCASE ";
	
	
	/**
	 * Root of the media provider; the URIs below split each media kind into internal and external
	 * volumes.
	 */
	final static public Uri GALLERY_CONTENT_URI = Uri.parse("content://media");
	final static public Uri INTERNAL_IMAGE_CONTENT_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	final static public Uri EXTERNAL_IMAGE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	final static public Uri INTERNAL_AUDIO_CONTENT_URI = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
	final static public Uri EXTERNAL_AUDIO_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	final static public Uri INTERNAL_VIDEO_CONTENT_URI = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
	final static public Uri EXTERNAL_VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * Shared columns _ID through MIME_TYPE sit at 0 to 5; audio adds ALBUM, ARTIST and DURATION at
	 * 6 to 8.
	 */
	final static public String[] audioProjection = new String[] {
		AudioColumns._ID,
        AudioColumns.DISPLAY_NAME,
        AudioColumns.SIZE,
        AudioColumns.DATE_ADDED,
        AudioColumns.DATE_MODIFIED,
        AudioColumns.MIME_TYPE,
        AudioColumns.ALBUM,
        AudioColumns.ARTIST,
        AudioColumns.DURATION,
	};		
	
	final static public String[] imageProjection = new String[] {
		ImageColumns._ID,
		ImageColumns.DISPLAY_NAME,
		ImageColumns.SIZE,
		ImageColumns.DATE_ADDED,
		ImageColumns.DATE_MODIFIED,
		ImageColumns.MIME_TYPE,
	};
	
	/**
	 * Same first six columns as the image projection, with DURATION at index 6.
	 */
	final static public String[] videoProjection = new String[] {
		VideoColumns._ID,
        VideoColumns.DISPLAY_NAME,
        VideoColumns.SIZE,
        VideoColumns.DATE_ADDED,
        VideoColumns.DATE_MODIFIED,
        VideoColumns.MIME_TYPE,
        VideoColumns.DURATION,
	};
			
	
	
	/**
	 * Keys for a date range filter: from and to, plus date parts from year down to sec.
	 */
	public static final class DateFilter {
		public static final String from = "from";
		public static final String to = "to";
		
		public static final String year = "year";
		public static final String month = "month";
		public static final String day = "day";
		public static final String hour = "hour";
		public static final String min = "min";
		public static final String sec = "sec";
	}
	
	/**
	 * Keys every media file record shares; subclasses inherit them, so AudioFile.id and
	 * VideoFile.name resolve to these same strings.
	 */
	public class MeidiaFile {
		final static public String id = "id";
		final static public String name = "name";
		final static public String size = "size";
		
		final static public String filePath = "filePath";
		/**
		 * Reuses the top-level key, so both names always hold the same string.
		 */
		final static public String deviceType = GalleryConstants.deviceType;// INTERNAL, EXTERNAL의 구별
		final static public String mimeType = "mimeType";
		
		final static public String createdDate = "createdDate";
		final static public String modifiedDate = "modifiedDate";
	}
	
	/**
	 * Adds duration, album and artist, the three extra columns in audioProjection.
	 */
	public class AudioFile extends MeidiaFile {
		final static public String duration = "duration";
		final static public String album = "album";
		final static public String artist = "artist";
	}
	
	/**
	 * Adds no keys; imageProjection has only the six shared columns.
	 */
	public class ImageFile extends MeidiaFile{
	}
	
	/**
	 * Adds duration, the one extra column in videoProjection.
	 */
	public class VideoFile extends MeidiaFile {
		final static public String duration = "duration";
	}
	
}
