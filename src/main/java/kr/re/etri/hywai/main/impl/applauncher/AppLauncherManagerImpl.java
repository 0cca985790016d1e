/*
 * Lists launcher-visible or content-picking activities through the PackageManager and starts
 * applications from a JSON description. Both listing methods query activities for an intent, sort
 * them by display label, and turn each into an Application holding the label and the package name.
 * The results go into one static list shared by every instance. Launching either opens the given
 * param as a URI with a main launcher intent or, when only a uri is given, treats it as a package
 * name and looks up its launcher activity class.
 */
package kr.re.etri.hywai.main.impl.applauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.re.etri.hywai.applauncher.AppLauncherManager;
import kr.re.etri.hywai.applauncher.Application;

import org.json.JSONObject;

public class AppLauncherManagerImpl implements AppLauncherManager {

	private static final String TAG = AppLauncherManagerImpl.class.getSimpleName();
	/**
	 * Static and shared by every instance; each listing call clears the old list before replacing
	 * it, so a list returned by an earlier call is emptied as well.
	 */
	private static ArrayList<Application> applications = null;
	private Context context;
	/**
	 * Holds the size of the most recent query; it serves as both the loop bound and the initial
	 * list capacity.
	 */
	private int applicationCount;

	public AppLauncherManagerImpl(Context context) {
		this.context = context;

	}

	@Override
	public ArrayList<Application> getInstalledApplications() throws Exception {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Flag 0 returns activities that answer a main intent in the launcher category, that
			// is, those shown as app icons.
			List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
			// Sorting by loaded label puts the entries in order of displayed name before the
			// Application objects are built.
			Collections.sort(infos, new ResolveInfo.DisplayNameComparator(packageManager));

			if(infos != null) {
				this.applicationCount = infos.size();
				if(applications != null) {
					applications.clear();
				}
				applications = new ArrayList<Application>(this.applicationCount);

				for(int i = 0 ; i < this.applicationCount; i++) {
					ResolveInfo info = infos.get(i);

					Application application = new Application();
					application.name = info.loadLabel(packageManager).toString();
					// The uri field holds the package name, not an activity name or content URI;
					// launchApplication later relies on this.
					application.uri = info.activityInfo.applicationInfo.packageName;

					applications.add(application);
				}
			}
		} catch (Exception e) {
			// Any failure is rethrown with a "failed:" prefix in front of the original message.
			throw new Exception("failed:" + e.getMessage());
		}

		return applications;
	}

	/**
	 * Returns the applications (there can be several) that can open the given mime type,
	 * or null on failure.
	 */
	@Override
	public ArrayList<Application> getDefaultApplication(String mime_type) {

		try {
			PackageManager pm = context.getPackageManager();

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_DEFAULT); 
			intent.setType(mime_type);

			List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
			Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));

			if(infos != null) {
				this.applicationCount = infos.size();
				if(applications != null) {
					applications.clear();
				}
				applications = new ArrayList<Application>(this.applicationCount);

				for(ResolveInfo info : infos) {

					Application application = new Application();
					application.name = info.loadLabel(pm).toString();
					application.uri = info.activityInfo.applicationInfo.packageName;
					applications.add(application);
				}
			}
		}
		catch(Exception e){
			// Unlike getInstalledApplications, failures here are printed and reported as null
			// instead of being thrown.
			e.printStackTrace();
			return null;
		}

		return applications;

	}

	@Override
	public void launchApplication(String application) throws Exception {
		String uri = null;
		String param = null;

		if(application == null || application.equals("")) {
			throw new Exception("failed:application is null.");
		}

		// Text that is not a JSON object makes this constructor throw JSONException, which is not
		// caught here.
		JSONObject jApplication = new JSONObject(application);

		if(jApplication.has("uri") && !jApplication.isNull("uri")) {
			uri = jApplication.getString("uri");
		}

		if(jApplication.has("param") && !jApplication.isNull("param")) {
			param = jApplication.getString("param");
		}

		// Keys that are absent or JSON null both count as missing, so at least one of uri and
		// param must hold a value.
		if(uri == null && param == null) {
			throw new Exception("failed:both uri&param is null.");
		}

		// param takes precedence when both are given; it is parsed as the intent's data URI, and
		// uri is then ignored.
		if(param != null) { 
			Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse(param));
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that
			// is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 

			context.startActivity(intent);

		}

		else {
			// The uri is treated as a package name, so {"uri":"com.example.app"} starts that
			// package's launcher activity found by getClassName.
			String className = getClassName(uri);
			if(className == null) {
				throw new Exception("failed:className is null.");
			}

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(uri, className));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 

			context.startActivity(intent);

		}
	}

	/**
	 * Get class name using uri(package name)
	 */
	private String getClassName(String uri) {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);
			Collections.sort(infos, new ResolveInfo.DisplayNameComparator(packageManager));
			if(infos != null) {
				// Also replaces the shared applications list with a new empty one, clearing the
				// list any earlier call returned.
				this.applicationCount = infos.size();
				if(applications != null) {
					applications.clear();
				}
				applications = new ArrayList<Application>(this.applicationCount);

				for(int i = 0 ; i < this.applicationCount; i++) {
					ResolveInfo info = infos.get(i);

					// Returns the first match in label order, so a package with several launcher
					// activities resolves to the one whose label sorts first.
					if (uri.equals(info.activityInfo.applicationInfo.packageName)) {
						return info.activityInfo.name;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null means the package has no launcher activity or the query failed; launchApplication
		// turns this into an exception.
		return null;
	}
}
