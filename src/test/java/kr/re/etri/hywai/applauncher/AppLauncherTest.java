/*
 * Checks the app launcher bridge through post calls. Installed applications come back as a list of
 * names in case-insensitive order, and the default-application lookup answers by MIME type. A
 * launch reports success only for a known package, and the intent it starts names that package.
 */
package kr.re.etri.hywai.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AppLauncherTest extends AppTestBase {

	/**
	 * Collects the name of each entry in the reply's result array and keeps the reply's order, so
	 * the sort check below can compare against it.
	 */
	private static List<String> names(JSONObject reply) throws Exception {
		JSONArray apps = reply.getJSONArray("result");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < apps.length(); i++) {
			names.add(apps.getJSONObject(i).getString("name"));
		}
		return names;
	}

	@Test
	public void installedApplicationsAreLaunchableAndSortedByLabel() throws Exception {
		List<String> names = names(post("AppLauncherManager", "getInstalledApplications", ""));
		assertTrue(names.containsAll(List.of("Album", "Browser", "Notes")));
		// Files is expected in the image/png answer below, yet it must not appear among these
		// installed applications.
		assertFalse(names.contains("Files"));
		// Sorting a copy case-insensitively and comparing it with the reply proves the reply
		// already came in that order; a case-sensitive order would differ once a label starts in
		// lower case.
		List<String> sorted = new ArrayList<String>(names);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, names);
	}

	@Test
	public void defaultApplicationsOpenTheMimeType() throws Exception {
		assertEquals(List.of("Album", "Files"), names(post("AppLauncherManager", "getDefaultApplication", "image/png")));
	}

	@Test
	public void launchApplicationStartsThePackage() throws Exception {
		assertTrue(post("AppLauncherManager", "launchApplication", "{\"uri\":\"com.example.notes\"}").getBoolean("success"));
		Intent started = Host.answerStarted(controller.get()).get(0);
		assertEquals("com.example.notes", started.getComponent().getPackageName());
		// An unknown package answers success false instead of throwing.
		assertFalse(post("AppLauncherManager", "launchApplication", "{\"uri\":\"com.example.none\"}").getBoolean("success"));
	}
}
