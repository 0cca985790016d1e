/*
 * Holds a pair of strings, a type and a value.
 */
package kr.re.etri.hywai.main.facade;

class NfcData {
	public String type;
	public String value;

	NfcData(String type, String value) {
		this.type = type;
		this.value = value;
	}
}
