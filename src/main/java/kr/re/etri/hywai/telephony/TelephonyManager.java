/*
 * Declares phone operations: starting a call from a URI, and listing, counting and deleting call
 * logs selected by folder.
 */
package kr.re.etri.hywai.telephony;

import java.util.ArrayList;

/**
 * 
 * TelePhonyManager <br>
 * 
 * 전화관련 인터페이스<br>
 */
public interface TelephonyManager {
	public void initCall(String uri);
	public ArrayList<CallLog> getCallLogs(String folder) throws Exception;
	public void deleteCallLog(String uri) throws Exception;
	public void deleteAllCallLog(String folder) throws Exception;
	public ArrayList<Integer> getCallLogCount(String folder) throws Exception;
}
