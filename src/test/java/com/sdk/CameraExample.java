/*
 * Walks the SDK through a whole session in the order a caller uses it: init, LAN scan, live play
 * into a YuvPlayView, sub stream, sound and talk, snapshot, stop and destroy. Results that arrive
 * on callbacks are awaited with AppHost.waitFor before the next call, since each step needs the
 * previous one done. Every outcome is printed rather than asserted.
 */
package com.sdk;

import android.app.Application;

import com.draralia.ClientCore;
import com.obbetia.AppHost;
import com.sdk.data.MediaItem;
import com.sdk.listener.OnPlayListener;
import com.sdk.service.EvdavelServiceI;
import com.sdk.service.impl.EvdavelServiceImpl;
import com.sdk.util.FileUtils;
import com.sdk.view.YuvPlayView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The caller's part of the camera SDK, printing each call's outcome (the stand-in camera core
 * answers). Run alone: mvn -q -B test -Dtest=CameraExample; the printout is in
 * target/surefire-reports/com.sdk.CameraExample-output.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {

	private static void print(String call, Object outcome) {
		System.out.println(call + ": " + outcome);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EvdavelServiceI sdk = EvdavelServiceImpl.getInstance();
		sdk.init(app); // the application's onCreate
		print("init", "core " + ClientCore.GetVersion() + ", photos in " + FileUtils.getPath(FileUtils.DIR_PHOTO));

		// One-element arrays let the lambdas and the listener set values that the test thread then
		// reads.
		String[] found = new String[1];
		boolean[] stopped = new boolean[1];
		sdk.addObserver((code, content) -> {
			print("server event", code + " " + content);
			// Keeps the event content; the scan reply is JSON whose devices array names the camera
			// to play.
			found[0] = content;
		});
		sdk.scanLanDevices();
		AppHost.waitFor(() -> found[0] != null);
		JSONObject camera = new JSONObject(found[0]).getJSONArray("devices").getJSONObject(0);
		String id = camera.getString("device_id"), ip = camera.getString("ip");

		YuvPlayView view = new YuvPlayView(app);
		view.surfaceCreated(view.getHolder()); // the host's surface, as a window would create it
		print("startVideo", sdk.startVideo(view, id, ip, 0, new OnPlayListener() {
			public void onCmdResult(int cmd, boolean ok, String content) {
				print("  command " + cmd, ok + " " + content);
				stopped[0] |= cmd == 2; // the handle's release (16) may follow
			}
			public void onReceiveMsg(int msg, String content) {
			}
			public void onStateChange(int state, int code) {
			}
		}));
		// A snapshot bitmap exists only once a frame has been drawn, so this waits for the first
		// frame.
		AppHost.waitFor(() -> view.getSnapBitmap() != null);
		print("playing", "video state " + sdk.getVideoState(id) + ", frame " + view.getVideoSize());

		print("changeStream(1)", sdk.changeStream(id, 1));
		// The sub stream is in place once frames arrive 32 pixels wide.
		AppHost.waitFor(() -> view.getVideoSize().x == 32);
		print("sub stream", "frame " + view.getVideoSize());
		print("openAudio", sdk.openAudio(id));
		// Talk is opened only after sound reports state 3, and both stops are awaited at state 0
		// before the snapshot.
		AppHost.waitFor(() -> sdk.getAudioState(id) == 3);
		print("openTalk", sdk.openTalk(id));
		AppHost.waitFor(() -> sdk.getTalkState(id) == 3);
		print("states", "audio " + sdk.getAudioState(id) + ", talk " + sdk.getTalkState(id));
		print("stopTalk", sdk.stopTalk(id));
		print("stopAudio", sdk.stopAudio(id));
		AppHost.waitFor(() -> sdk.getTalkState(id) == 0 && sdk.getAudioState(id) == 0);

		MediaItem photo = new MediaItem(FileUtils.getSnapPathname(id, 0), "camera", id);
		boolean[] saved = new boolean[1];
		print("saveSnapshot", sdk.saveSnapshot(photo, (ok, item) -> {
			print("  snapshot saved", ok + ", media row " + item.Id + ", " + item.mPicture);
			saved[0] = true;
		}));
		// saveSnapshot returns at once and the file and media row come through the callback, so
		// the stop waits for it.
		AppHost.waitFor(() -> saved[0]);

		sdk.stopVideo(id);
		print("stopVideo", "video state " + sdk.getVideoState(id));
		// destroy comes last, after the stop command's result, so nothing is torn down while a
		// reply is pending.
		AppHost.waitFor(() -> stopped[0]);
		sdk.destroy();
		print("destroy", "done");
	}
}
