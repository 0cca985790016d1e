package kr.re.etri.hywai.sysinfo;

/**
 * One named value of a system information component.
 */
public class Property {
	public String name;
	public String value;
}
