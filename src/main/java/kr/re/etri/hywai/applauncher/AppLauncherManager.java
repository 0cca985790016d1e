/*
 * Declares launching an app by package name, listing installed apps, and finding default apps for
 * a MIME type.
 */
package kr.re.etri.hywai.applauncher;

import java.util.ArrayList;

public interface AppLauncherManager {
  
  void launchApplication(String packageName) throws Exception;
  
  ArrayList<Application> getInstalledApplications() throws Exception;
  
  ArrayList<Application> getDefaultApplication(String mimeType);

}
