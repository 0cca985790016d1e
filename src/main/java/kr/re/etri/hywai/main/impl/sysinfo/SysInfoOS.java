package kr.re.etri.hywai.main.impl.sysinfo;

import android.os.Build;

import java.util.ArrayList;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;

/**
 * This class collects information about OS of the device.
 */
public class SysInfoOS
{

	private static final String TAG = SysInfoOS.class.getSimpleName();

	/**
	 * Get operating system informations.
	 * 
	 * @return A list with the primary OS component and its requested properties.
	 */
	public ArrayList<Component> readOSInfo(String aspect, String componentID,
			ArrayList<String> propertyNames) throws Exception
	{
		ArrayList<Component> components = new ArrayList<Component>(1);
		Component component = new Component();
		// componentID is ignored. The single component is always "primary".
		component.id = "primary";
		component.name = aspect;
		component.properties = new ArrayList<Property>(propertyNames.size());

		for (String propertyName : propertyNames)
		{
			Property property = new Property();
			property.name = propertyName;

			if (propertyName.equalsIgnoreCase("version"))
			{
				// The full /proc/version text, trailing newline included. A command failure
				// propagates to the caller.
				property.value = getOSVersion();
			}
			else if (propertyName.equalsIgnoreCase("name"))
			{
				// Release builds report "REL" here.
				property.value = Build.VERSION.CODENAME;
			}
			else if (propertyName.equalsIgnoreCase("vendor"))
			{
				property.value = Build.BRAND;
			}
			else
			{
				property.value = "not supported.";
			}

			component.properties.add(property);
		}

		components.add(component);

		return components;
	}

	/**
	 * Get the operating system version.
	 * 
	 * @return String value of the system version.
	 */
	private String getOSVersion() throws Exception
	{

		return SysInfoManagerImpl.readSystemInfo(new String[] { "/system/bin/cat",
				"/proc/version" });
	}
}
