/*
 * Reads screen size and density once per call from the default display's DisplayMetrics, which are
 * filled through the WindowManager obtained from the stored Context. readDisplayInfo returns one
 * "primary" Component with a Property for each requested name, in request order; this class has no
 * watch path.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;

public class SysInfoDisplay {
    private static final String TAG = SysInfoDisplay.class.getSimpleName();
    Context context;

    HashMap<String, Timer> monitors = new HashMap<String, Timer>();

    public SysInfoDisplay(Context context) {
        this.context = context;
    }

    public ArrayList<Component> readDisplayInfo(String aspect, String componentID, ArrayList<String> propertyNames) throws Exception {
        // 1. array for properties (as result)
        ArrayList<Component> components = new ArrayList<Component>(1);
        Component component = new Component();
        component.id = "primary";
        component.name = aspect;
        component.properties = new ArrayList<Property>(propertyNames.size());
        // getMetrics fills this object in place, so the width and height reflect the display's
        // size and orientation at the moment of the call.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        for (String propertyName : propertyNames) {
            Property property = new Property();
            property.name = propertyName;
            // every property value should be retrieved as string type.
            if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Display.width)) {
                // Width and height are whole pixels; dpiX, dpiY and density are floats, so they
                // come out like "320.0" or "2.0".
                property.value = String.valueOf(displayMetrics.widthPixels);
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Display.height)) {
                property.value = String.valueOf(displayMetrics.heightPixels);
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Display.dpiX)) {
                property.value = String.valueOf(displayMetrics.xdpi);
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Display.dpiY)) {
                property.value = String.valueOf(displayMetrics.ydpi);
            } else if (propertyName.equalsIgnoreCase(SysInfoConstants.Properties.Display.density)) {
                property.value = String.valueOf(displayMetrics.density);
            } else {
                // Unknown names keep their slot with "not supported.", so the results line up with
                // propertyNames.
                property.value = "not supported.";
            }
            component.properties.add(property);
        }
        components.add(component);
        return components;
    }
}
