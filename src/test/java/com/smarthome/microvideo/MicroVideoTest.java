package com.smarthome.microvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.data.GetServersData;
import com.obbetia.data.VideosData;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.ContentServer;
import com.obbetia.standin.LanDevice;
import com.obbetia.standin.VideoHost;
import com.smarthome.microvideo.activity.SHMicroVideoActivity;
import com.smarthome.microvideo.activity.SHMicroVideoPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

/** J15: the micro-video page and its player, with the server's tea video. */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoTest {

	/**
	 * The bound service; the tests call it directly, and the last test's proxy forwards to it.
	 */
	private ISmart smart;
	/**
	 * Set only by the player test; tearDown closes it so the announced light does not outlive that
	 * test.
	 */
	private LanDevice light;

	@Before
	public void setUp() throws Exception {
		smart = AppHost.bindService();
		ContentServer.start();
	}

	@After
	public void tearDown() {
		if (light != null)
			light.close();
	}

	/** The server's JSON of the video whose file is this name. */
	static String video(String file) throws Exception {
		// Returns the raw JSON of the server video whose F_videourl ends in /video/ plus the file
		// name, which the activities take as their keyword extra; a missing video fails the test
		// with an AssertionError instead of passing null on.
		for (VideosData video : GetServersData.getVideosData(GetServersData.postVideosGet())) {
			if (new JSONObject(video.getData()).getString("F_videourl").endsWith("/video/" + file))
				return video.getData();
		}
		throw new AssertionError("no video " + file);
	}

	@Test
	public void pageShowsDevicesBoughtOrNotAndServices() throws Exception {
		// Any device named 创维空调 is removed so that only the light below counts as bought; the
		// empty badge on the second item relies on this.
		for (Device device : smart.getDevicesList()) {
			if (device.getDeviceName().equals("创维空调"))
				smart.deleteDevice(device);
		}
		// The light is added, renamed 创维智能灯 and stored again with addDeviceToList; the bought
		// badge on the first item depends on this stored device.
		smart.addDevice("MV-LIGHT", "light", "light_obbetia");
		Device bought = smart.getDeviceWithDeviceUID("MV-LIGHT");
		bought.setDeviceName("创维智能灯");
		smart.addDeviceToList(bought);

		SHMicroVideoActivity page = Robolectric.buildActivity(SHMicroVideoActivity.class,
				new Intent().putExtra("keyword", video("tea.mp4"))).setup().get();
		ImageView picture = page.findViewById(R.id.mic_pic);
		// The page has finished loading once its picture is drawn, so the grids are read only
		// after this wait.
		AppHost.waitFor(() -> picture.getDrawable() != null);

		GridView devices = page.findViewById(R.id.buy_todoing);
		assertEquals(2, devices.getChildCount());
		View lightItem = devices.getChildAt(0);
		assertEquals(R.drawable.yigou, shadowOf(((ImageView) lightItem.findViewById(R.id.img_yigou)).getBackground()).getCreatedFromResId());
		assertNull(((ImageView) devices.getChildAt(1).findViewById(R.id.img_yigou)).getBackground());
		// A device's button opens the market with keyword 1, the value the market takes as its
		// keyword extra (DeviceMarketTest opens it with 3).
		lightItem.findViewById(R.id.btn_device).performClick();
		Intent market = shadowOf(page).getNextStartedActivity();
		assertEquals("com.smarthome.devicemarket", market.getAction());
		assertEquals("1", market.getStringExtra("keyword"));

		GridView services = page.findViewById(R.id.buy_done);
		assertEquals(2, services.getChildCount());
		services.getChildAt(1).performClick();
		assertEquals("com.obbetia.skyworthcamera.CameraListActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		picture.performClick();
		assertEquals(SHMicroVideoPlayerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerPlaysPausesSeeksAndSendsLightCues() throws Exception {
		// One cue, at 0:00:05:000 with value #FF0000, which the player should send to the light
		// once playback reaches 5 seconds.
		Files.write(new File(Environment.getExternalStorageDirectory(), "tea.json").toPath(),
				"[{\"time\":\"0:00:05:000\",\"value\":\"#FF0000\"}]".getBytes("UTF-8"));
		light = new LanDevice(new byte[] { 0x0A, 0x0B, 0x0C, 0x0D, 0x0F, 0x01 }, 0x05, 0x0501, 1);
		light.announce();
		// The UID bytes show up in the service as the hex string 0A0B0C0D0F01; the player can only
		// reach the light once it is known and online.
		AppHost.waitFor(() -> smart.getDeviceWithDeviceUID("0A0B0C0D0F01") != null
				&& smart.getDeviceWithDeviceUID("0A0B0C0D0F01").isStatusOnline());
		VideoHost.knowServerVideos();

		ActivityController<SHMicroVideoPlayerActivity> controller = Robolectric.buildActivity(SHMicroVideoPlayerActivity.class,
				new Intent().putExtra("keyword", video("tea.mp4"))).setup();
		SHMicroVideoPlayerActivity player = controller.get();
		VideoView view = player.findViewById(R.id.vv_player);
		// The video view gets its surface before the test waits for playback.
		VideoHost.createSurface(view);
		TextView total = player.findViewById(R.id.total_time);
		// 00:00:20 is the tea video's length as the player formats it; while playing, the button
		// shows the pause text.
		AppHost.waitFor(() -> view.isPlaying() && total.getText().toString().equals("00:00:20"));
		assertEquals(player.getString(R.string.btn_pause), ((TextView) player.findViewById(R.id.btn_play)).getText().toString());

		SeekBar seekBar = player.findViewById(R.id.sb_progress);
		// Progress is in seconds, as the later seek to 10 showing 00:00:10 confirms; the
		// stop-tracking callback is called by hand because setting progress from code does not
		// call it.
		seekBar.setProgress(5);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		byte[] red = { (byte) 0xAE, 0, 2, 5, -1, 0, 0, 0, 2, 0x57 };
		// The wait drains light.received, dropping any other frame, until one equals the frame
		// expected for the red cue.
		AppHost.waitFor(() -> {
			byte[] frame = light.received.poll();
			return frame != null && Arrays.equals(red, frame);
		});

		// A click on the video view pauses it; the position then lies between 5000 and 6000 ms
		// because playback was seeked to 5 seconds.
		view.performClick();
		assertFalse(view.isPlaying());
		assertEquals(player.getString(R.string.btn_play), ((TextView) player.findViewById(R.id.btn_play)).getText().toString());
		int position = view.getCurrentPosition();
		assertTrue(position >= 5000 && position < 6000);
		// After a full stop and restart, the player must be playing again from exactly the paused
		// position.
		controller.pause().stop().restart();
		assertTrue(view.isPlaying());
		assertEquals(position, view.getCurrentPosition());
		controller.start().resume();

		// A dialog over the player pauses and resumes it without a stop: playing on, it still
		// shows the time.
		Thread progress = player.playThread;
		controller.pause();
		progress.join(5000);
		controller.resume();
		view.performClick();
		seekBar.setProgress(10);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		TextView current = player.findViewById(R.id.current_time);
		AppHost.waitFor(() -> current.getText().toString().equals("00:00:10"));
		controller.pause().stop().destroy();
	}

	/** When the service cannot give the bought devices, the page shows its devices as not bought. */
	@Test
	public void pageShowsDevicesWhenTheBoughtListFails() throws Exception {
		// Every ISmart call is forwarded to the bound service except getDevicesList, which throws
		// RemoteException; for calls without arguments the proxy gets null args, which
		// Method.invoke accepts.
		MyApplication.mService = (ISmart) Proxy.newProxyInstance(ISmart.class.getClassLoader(), new Class<?>[] { ISmart.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getDevicesList"))
						throw new RemoteException("service gone");
					return method.invoke(smart, args);
				});
		try {
			SHMicroVideoActivity page = Robolectric.buildActivity(SHMicroVideoActivity.class,
					new Intent().putExtra("keyword", video("tea.mp4"))).setup().get();
			GridView devices = page.findViewById(R.id.buy_todoing);
			assertEquals(2, devices.getChildCount());
			// With the bought list unavailable, the first device must show no bought badge
			// although the page still lists both devices.
			assertNull(((ImageView) devices.getChildAt(0).findViewById(R.id.img_yigou)).getBackground());
		} finally {
			// The static service is restored in finally so a failing assertion cannot leave the
			// proxy in place for other tests.
			MyApplication.mService = smart;
		}
	}
}
