/*
 * Drives the DownloadService manager through one successful and one failing download against the
 * local ContentServer, capturing every message the handler receives on the main looper. It checks
 * each message's code, the path and position in its data, the file content and the progress ring's
 * final value.
 */
package com.lidroid.xutils.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbetia.AppHost;
import com.obbetia.standin.ContentServer;
import com.obbetia.view.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The service apps' download manager: the ring moves, then the handler is told what=0 or what=1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Test
	public void handlerIsToldTheFileOrTheFailureWithThePosition() throws Exception {
		ContentServer.start();
		Application app = RuntimeEnvironment.getApplication();
		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the original is recycled after
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		// Created with null attributes; its private progress field is read by reflection below.
		RoundProgressBar ring = new RoundProgressBar(app, null);
		String target = app.getCacheDir() + "/light.apk";
		String apks = "http://smarthome.example/NewSmartHome/Public/SmartHome/apkupdate/";

		// The trailing 2 is a position that must come back unchanged in the message's data.
		DownloadService.getDownloadManager(app).addNewDownload(apks + "light.apk", "light.apk", target, true, false, null, ring, handler, 2);
		// waitFor idles the main looper, which is what delivers the handler's messages.
		AppHost.waitFor(() -> messages.size() == 1);
		assertEquals(0, messages.get(0).what);
		assertEquals(target, messages.get(0).getData().getString("path"));
		assertEquals(2, messages.get(0).getData().getInt("position"));
		// The downloaded file must hold exactly the text the server serves.
		assertEquals("stand-in APK: light\n", new String(Files.readAllBytes(new File(target).toPath()), "UTF-8"));
		assertEquals(100, (int) ReflectionHelpers.getField(ring, "progress"));

		// Same target file and ring with a missing APK name; position 546 checks that the value is
		// passed through per call and not kept from the first download.
		DownloadService.getDownloadManager(app).addNewDownload(apks + "none.apk", "none.apk", target, true, false, null, ring, handler, 546);
		AppHost.waitFor(() -> messages.size() == 2);
		assertEquals(1, messages.get(1).what);
		assertEquals(546, messages.get(1).getData().getInt("position"));
	}
}
