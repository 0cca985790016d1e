package kr.re.etri.hywai.sysinfo;

import java.util.ArrayList;

/**
 * 
 * SysInfoAspect <br>
 * 
 * device information system aspect<br>
 */
public class Aspect {
	public String name;
	public ArrayList<String> propertyNames;
}
