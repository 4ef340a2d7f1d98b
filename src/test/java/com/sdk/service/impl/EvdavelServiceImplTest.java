/*
 * Tests the camera SDK through EvdavelServiceImpl's singleton against CameraCore. setUp
 * initialises the SDK, registers an observer that records "code content" lines and gives the view
 * a surface. tearDown stops the play and destroys the SDK, so every test starts uninitialised.
 * Command results reach the listener as "command:ok" strings that tests await with
 * AppHost.waitFor, and a few reach into the play engine by reflection to feed it replies directly.
 */
package com.sdk.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.draralia.ZEventCode;
import com.obbetia.AppHost;
import com.obbetia.standin.CameraCore;
import com.sdk.audio.AudioRecorder;
import com.sdk.data.MediaItem;
import com.sdk.database.MediaTable;
import com.sdk.listener.OnPlayListener;
import com.sdk.util.FileUtils;
import com.sdk.video.LivePlayEngine;
import com.sdk.video.PlayEngine;
import com.sdk.view.YuvPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The camera SDK's calls through EvdavelServiceImpl, the stand-in camera core answering. */
@RunWith(RobolectricTestRunner.class)
public class EvdavelServiceImplTest {
	private static final String ID = CameraCore.CAMERA_ID;

	/**
	 * One instance is shared across tests, so the destroy in tearDown matters for the next one.
	 */
	private final EvdavelServiceImpl sdk = EvdavelServiceImpl.getInstance();
	private final List<String> results = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();
	private YuvPlayView view;

	private final OnPlayListener listener = new OnPlayListener() {
		public void onCmdResult(int cmd, boolean ok, String content) {
			results.add(cmd + ":" + ok);
		}
		public void onReceiveMsg(int msg, String content) {
		}
		public void onStateChange(int state, int code) {
		}
	};

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		sdk.init(app);
		sdk.addObserver((code, content) -> events.add(code + " " + content));
		view = new YuvPlayView(app);
		view.surfaceCreated(view.getHolder()); // the host's surface
	}

	@After
	public void tearDown() throws Exception {
		sdk.stopVideo(ID);
		sdk.destroy();
	}

	/**
	 * startVideo only begins the play, so the first drawn frame is awaited before callers rely on
	 * a running engine.
	 */
	private void play() throws Exception {
		assertTrue(sdk.startVideo(view, ID, CameraCore.CAMERA_IP, 0, listener));
		AppHost.waitFor(() -> view.getSnapBitmap() != null);
	}

	/**
	 * The service keeps one engine per device id in its private map.
	 */
	private LivePlayEngine engine() {
		Map<String, LivePlayEngine> engines = ReflectionHelpers.getField(sdk, "map");
		return engines.get(ID);
	}

	/** The camera's refusal, handed to the engine before the core's own reply comes. */
	private static void refuse(LivePlayEngine engine, ZEventCode code) {
		// Calling the engine's callback directly delivers a failure the core never sent.
		ReflectionHelpers.callInstanceMethod(engine, "onEventCallback", ClassParameter.from(ZEventCode.class, code),
				ClassParameter.from(String.class, "{\"reason\":\"busy\"}"));
	}

	@Test
	public void scanReportsTheCameraToObservers() throws Exception {
		sdk.scanLanDevices();
		AppHost.waitFor(() -> !events.isEmpty());
		// The first event must be the scan success carrying the core's device list.
		assertEquals(ZEventCode.Z_SCAN_LAN_DEVICES_OK + " " + CameraCore.DEVICES, events.get(0));
	}

	@Test
	public void ezlinkReportsTheCameraThatJoined() throws Exception {
		sdk.startSmartLink("home", "secret", 2, 100000);
		AppHost.waitFor(() -> !events.isEmpty());
		assertEquals(ZEventCode.Z_EZ_LINK_LISTEN_OK + " " + CameraCore.DEVICES, events.get(0));
	}

	@Test
	public void livePlayShowsTheFramesInTheView() throws Exception {
		play();
		// Play reports state 3, command 1 succeeds and frames are 64 pixels wide.
		assertEquals(3, sdk.getVideoState(ID));
		assertTrue(results.contains("1:true"));
		Bitmap frame = view.getSnapBitmap();
		assertEquals(64, frame.getWidth());
		int pixel = frame.getPixel(10, 10);
		// The pixel at (10, 10) is opaque, and its low byte equals the byte at bits 8 to 15.
		assertEquals(0xff, pixel >>> 24);
		assertEquals(pixel & 0xff, pixel >> 8 & 0xff);
	}

	@Test
	public void streamSoundAndTalkReportTheirState() throws Exception {
		play();
		assertTrue(sdk.changeStream(ID, 1));
		// Command 5 answers the stream change, after which frames arrive 32 wide; sound and talk
		// each reach state 3 and return to 0.
		AppHost.waitFor(() -> results.contains("5:true") && view.getVideoSize().x == 32);
		assertTrue(sdk.openAudio(ID));
		AppHost.waitFor(() -> sdk.getAudioState(ID) == 3);
		assertTrue(sdk.stopAudio(ID));
		AppHost.waitFor(() -> sdk.getAudioState(ID) == 0);
		assertTrue(sdk.openTalk(ID));
		AppHost.waitFor(() -> sdk.getTalkState(ID) == 3);
		assertTrue(sdk.stopTalk(ID));
		AppHost.waitFor(() -> sdk.getTalkState(ID) == 0);
	}

	@Test
	public void refusedTalkRepliesLeaveTheRecorderRight() throws Exception {
		play();
		LivePlayEngine engine = engine();
		assertTrue(sdk.openTalk(ID));
		AudioRecorder recorder = ReflectionHelpers.getField(engine, "mAudioSpeaker");
		// A refused start releases the recorder's AudioRecord at once.
		refuse(engine, ZEventCode.Z_START_TALK_FAILED);
		assertNull(ReflectionHelpers.getField(recorder, "mAudioRecord")); // released

		assertTrue(sdk.openTalk(ID));
		AppHost.waitFor(() -> sdk.getTalkState(ID) == 3);
		assertTrue(sdk.stopTalk(ID));
		// A refused stop leaves the talk at state 3, so a second stopTalk is needed to end it.
		refuse(engine, ZEventCode.Z_STOP_TALK_FAILED); // the talk goes on
		assertEquals(3, sdk.getTalkState(ID));
		assertTrue(sdk.stopTalk(ID));
		AppHost.waitFor(() -> sdk.getTalkState(ID) == 0);
	}

	@Test
	public void snapshotIsSavedAsFileAndMediaRow() throws Exception {
		play();
		MediaItem item = new MediaItem(FileUtils.getSnapPathname(ID, 0), "camera", ID);
		List<MediaItem> saved = new ArrayList<MediaItem>();
		assertTrue(sdk.saveSnapshot(item, (ok, bean) -> saved.add(ok ? bean : null)));
		AppHost.waitFor(() -> !saved.isEmpty());
		// The snapshot is both a non-empty file and a media row with the same path and the
		// camera's device id.
		assertTrue(new File(item.mPicture).length() > 0);
		List<MediaItem> rows = new ArrayList<MediaItem>();
		MediaTable.getCurrInstance().startQuery((ok, list) -> rows.addAll(list));
		AppHost.waitFor(() -> !rows.isEmpty());
		assertTrue(rows.stream().anyMatch(r -> r.mPicture.equals(item.mPicture) && ID.equals(r.mDevId)));
	}

	@Test
	public void stopEndsThePlay() throws Exception {
		play();
		sdk.stopVideo(ID);
		// The video state drops to -1 as soon as stopVideo returns; the results of commands 2 and
		// 16 come later.
		assertEquals(-1, sdk.getVideoState(ID));
		AppHost.waitFor(() -> results.contains("2:true") && results.contains("16:true")); // the handle goes too
	}

	@Test
	public void uninitWhilePlayingReleasesTheHandle() throws Exception {
		play();
		LivePlayEngine engine = engine();
		int handle = engine.getHandle();
		// Uninit alone, without stopVideo, unregisters the engine's handle and reports command 16.
		engine.Uninit();
		assertNull(PlayEngine.getEngine(handle));
		AppHost.waitFor(() -> results.contains("16:true"));
	}
}
