package kr.re.etri.hywai.main.impl.mediacapture;

import java.text.SimpleDateFormat;

/**
 * @brief MediaCaptureConstants.java
 * class for MediaCapture module
 * 
 * MediaCapture 모듈 상수들이 저장되어 있는 클래스
 * 
 */

public class MediaCaptureConstants {
	
	/**
	 * Each request code is shared by startActivityForResult and finishActivity, so the three
	 * values must stay distinct.
	 */
	public static final int captureAudio = 101;
	public static final int captureImage = 102;
	public static final int captureVideo = 103;
	
	/* default media parameters */
	public static final String limit = "limit";
	
	public static final String fileName = "fileName";
	
	public static final String duration = "duration";
	
	public static SimpleDateFormat timeStampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmssSS");

}
