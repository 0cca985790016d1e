/*
 * Answers device identification properties from static android.os.Build fields, so it needs no
 * Context and returns the same values on every call. readDeviceInfo builds one "primary" Component
 * with a Property for each requested name, in request order.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import java.util.ArrayList;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;

public class SysInfoDevice {
    private static final String TAG = SysInfoDevice.class.getSimpleName();

    public SysInfoDevice() {
    }

    public ArrayList<Component> readDeviceInfo(String aspect, String componentID, ArrayList<String> propertyNames) throws Exception {
        // 1. array for properties (as result)
        ArrayList<Component> components = new ArrayList<Component>(1);
        Component component = new Component();
        component.id = "primary";
        component.name = aspect;
        component.properties = new ArrayList<Property>(propertyNames.size());

        for (String propertyName : propertyNames) {
            Property property = new Property();
            property.name = propertyName;
            // Names match ignoring case. "imei" is answered with the build fingerprint string,
            // "version" with Build.DISPLAY, and unknown names with "not supported.".
            if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Device.imei)) {
                property.value = android.os.Build.FINGERPRINT;
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Device.model)) {
                property.value = android.os.Build.MODEL;
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Device.vendor)) {
                property.value = android.os.Build.MANUFACTURER;
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Device.version)) {
                property.value = android.os.Build.DISPLAY;
            } else {
                property.value = "not supported.";
            }
            component.properties.add(property);
        }
        components.add(component);
        return components;
    }
}
