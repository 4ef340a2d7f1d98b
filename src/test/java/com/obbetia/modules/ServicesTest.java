/*
 * Drives the home activity's services panel under Robolectric. A tile for an installed package
 * starts that app's main activity. A tile for a missing app downloads its APK from the content
 * server into the cache and hands it to installation while a progress overlay shows, then hides.
 * Installs are seen as lines added to a log file, one APK path per install.
 */
package com.obbetia.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obbetia.AppHost;
import com.obbetia.Start;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** J5: the home services panel launches an installed service app, or downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Each line is one APK path handed to installation; a missing file counts as no installs yet.
	 */
	private static final File INSTALLS = new File("target/pm-installs.log");

	@Test
	public void missingAppIsDownloadedAndInstalledAndInstalledOneLaunched() throws Exception {
		// The content server must be running before the home activity asks it for panel data.
		ContentServer.start();
		AppHost.bindService();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo health = new PackageInfo();
		health.packageName = "com.obbetia.healthfortv";
		health.applicationInfo = new ApplicationInfo();
		health.applicationInfo.packageName = health.packageName;
		// Registering the health package as installed makes its entry launch instead of download.
		shadowOf(app.getPackageManager()).installPackage(health);
		app.getSharedPreferences("setting", 0).edit().putInt("first", 1).commit();
		Activity home = Start.launch();

		((ViewGroup) home.findViewById(546)).getChildAt(0).performClick();
		// Clicking the first child of view 546 must start the installed health app's main
		// activity.
		assertEquals("com.obbetia.healthUI.AppMainActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Counted before the click, so the new line can be picked out by index.
		int installed = installs().size();
		ViewGroup services = home.findViewById(R.id.LinearLayout_services);
		GridView grid = null;
		// The grid is found by type: the last GridView among the panel's children.
		for (int i = 0; i < services.getChildCount(); i++)
			if (services.getChildAt(i) instanceof GridView)
				grid = (GridView) services.getChildAt(i);
		View tile = grid.getChildAt(0);
		tile.findViewById(R.id.icon).performClick();
		// The progress overlay is visible as soon as the download begins.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.relativelayout1).getVisibility());
		// Waits for the log to grow; the new line must be the cached AirCondition.apk.
		AppHost.waitFor(() -> installs().size() > installed);
		assertEquals(app.getCacheDir() + "/AirCondition.apk", installs().get(installed));
		// The progress bar's private progress field is read by reflection and must have reached
		// 100.
		assertEquals(100, (int) ReflectionHelpers.getField(tile.findViewById(R.id.roundProgressBar2), "progress"));
		assertEquals(View.GONE, tile.findViewById(R.id.relativelayout1).getVisibility());
		// A downloaded install starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static List<String> installs() throws Exception {
		return INSTALLS.exists() ? Files.readAllLines(INSTALLS.toPath()) : Collections.<String>emptyList();
	}
}
