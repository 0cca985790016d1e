/*
 * Groups an id and name with a list of Property entries.
 */
package kr.re.etri.hywai.sysinfo;

import java.util.ArrayList;

public class Component {
	public String id;
	public String name;
	public ArrayList<Property> properties;

}
