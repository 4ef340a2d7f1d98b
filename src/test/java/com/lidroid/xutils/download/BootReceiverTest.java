/*
 * A Robolectric test of the update path that a connectivity change starts on a fresh process. It
 * checks that the update service intent is started, that package versions and download paths land
 * in the "setting" preferences, that the forced update is downloaded and opened for install, and
 * that the home screen then shows the update badge.
 */
package com.lidroid.xutils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obbetia.AppHost;
import com.obbetia.Start;
import com.obbetia.setting.SettingsTest;
import com.obbetia.smarthome_tv.R;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.standin.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J13: the background update check on a connectivity change, the forced update it installs, and the badge it leads to (J5). */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void connectivityChangeStoresVersionsAndForcedUpdateIsInstalled() throws Exception {
		// Starts the local ContentServer that the update check talks to.
		ContentServer.start();
		Application app = RuntimeEnvironment.getApplication();
		MyApplication.isStart = false; // a new process
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Intent[] upgrade = new Intent[1];
		// getNextStartedService takes intents off the queue, so other started services are skipped
		// until the update action appears. The match is kept in an array because a lambda can only
		// capture effectively final variables.
		AppHost.waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null && "selince.update.action".equals(next.getAction()))
				upgrade[0] = next;
			return upgrade[0] != null;
		});
		SharedPreferences setting = app.getSharedPreferences("setting", 0);
		// Versions are stored under the package name plus "version"; waiting for this one ensures
		// the asynchronous parse has finished before the other keys are checked.
		AppHost.waitFor(() -> setting.getInt("com.obbetia.skyworthlamp" + "version", 0) == 2);
		assertEquals("http://smarthome.example/NewSmartHome/Public/SmartHome/apkupdate/light.apk",
				setting.getString("com.obbetia.skyworthlamp", null));
		assertEquals(3, setting.getInt("com.obbetia.healthfortv" + "version", 0));
		assertEquals("http://updates.example/NewSmartHome/Public/SmartHome/apkupdate/smarthome.apk", upgrade[0].getStringExtra("path"));

		// the host starts the service the intent names
		SettingsTest.signedAlike(app);
		// startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
		Robolectric.buildService(UpgradeService.class, upgrade[0]).create().startCommand(0, 1);
		Intent[] installer = new Intent[1];
		// The assignment inside the condition keeps the first started activity, which is then
		// checked as the installer's view intent.
		AppHost.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		// The intent's data points at the downloaded file, which must exist on disk.
		assertTrue(new File(installer[0].getData().getPath()).isFile());

		// the home services panel shows the update badge for the newer version stored
		AppHost.bindService();
		// Start.launch() runs after bindService, so the screen is built with
		// MyApplication.mService already set.
		View health = Start.launch().findViewById(546);
		assertEquals(View.VISIBLE, health.findViewById(R.id.update).getVisibility());
	}
}
