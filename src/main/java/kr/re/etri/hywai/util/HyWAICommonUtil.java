package kr.re.etri.hywai.util;

import android.net.Uri;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class HyWAICommonUtil {
	
	  /**
	   * The spaces on both sides let these be placed straight between two query clauses.
	   */
	  public static final String QUERYOPR_AND = " AND ";
	  public static final String QUERYOPR_OR = " OR ";
	  /**
	   * Integer flags, 1 and 0, for boolean values kept as numbers.
	   */
	  public final static int TRUE = 1;
	  public final static int FALSE = 0;
	
	/**
	 * getUriFromPath 함수는 path를 입력받아 Uri를 리턴한다.
	 * 
	 * @param path
	 * @returns Uri
	 */
	public static Uri getUriFromPath(String path){
		return Uri.fromFile(new File(path));
	}

	/**
	 * getAbsolutePathFromUri 함수는 uri를 입력받아 string을 리턴한다.
	 * 
	 * @param Uri
	 * @returns String
	 */
	public static String getAbsolutePathFromUri(Uri _uri){

		String path = null;
		try {
			// File(URI) accepts only an absolute hierarchical file URI; other schemes raise
			// IllegalArgumentException, which this catch does not handle.
			File file = new File(new URI(_uri.toString()));
			path = file.getAbsolutePath();
		} catch (URISyntaxException e) {
			// On a syntax error the stack trace is printed and null is returned.
			e.printStackTrace();
		}

		return path;
	}

   /**
   * 날짜 문자열 생성
   * 
   * @param type 0. 자세한  시간 1. 간략 날짜, 그 외에는 빈 문자열
   * @param rtime
   * @return
   */
	public static String getDate(int type, long rtime){
		// Fields below are read in the device's default time zone through Date's getters.
		Date date = new Date(rtime);
		
		String yearStr = "";
		// getYear counts from 1900, so 124 becomes 2024.
		int year = date.getYear() + 1900;
		yearStr = String.valueOf(year);
		
		int monthInt =  date.getMonth(); 
		String month = "";
		switch (monthInt) {
		case 0:
			month = "Jan";
			break;
		case 1:
			month = "Feb";
			break;
		case 2:
			month = "Mar";
			break;
		case 3:
			month = "Apr";
			break;
		case 4:
			month = "May";
			break;
		case 5:
			month = "Jun";
			break;
		case 6:
			month = "Jul";
			break;
		case 7:
			month = "Aug";
			break;
		case 8:
			month = "Sep";
			break;
		case 9:
			month = "Oct";
			break;		
		case 10:
			month = "Nov";
			break;
		case 11:
			month = "Dec";
			break;
		default:
			break;
		}
		
		int hour =  date.getHours(); 
		String hourStr = String.valueOf(hour);
		
		int minute =  date.getMinutes(); 
		String minuteStr = String.valueOf(minute);
		
		int day =  date.getDate(); 
		
		int second =  date.getSeconds();
		String secondStr = String.valueOf(second);
		
		String dateStr = "";
		// Numbers are not zero-padded, so hour 9, minute 5, second 3 gives "9:5:3"; any type other
		// than 0 or 1 returns an empty string.
		if(type == 0){
			dateStr = dateStr + hourStr + ":" + minuteStr + ":" + secondStr+" "+ month+"."+ day+"."+yearStr;
		}else if(type == 1){
			dateStr = dateStr + month+"."+ day+"."+yearStr;
		}

		return dateStr;
	}
}
