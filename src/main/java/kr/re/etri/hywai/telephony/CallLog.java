/*
 * Plain record of one call log entry, all fields as strings.
 */
package kr.re.etri.hywai.telephony;

public class CallLog {
	public String callDate;
	public String duration;
	public String id;
	public String phoneNumber;
	public String folder;
}
