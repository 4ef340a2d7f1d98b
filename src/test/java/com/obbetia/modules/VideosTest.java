/*
 * Checks the home videos panel and the all-videos screen against the content server's four micro
 * videos. Views 1024 and 1025 show server thumbnails 32 pixels wide, and 1026 is the "more" tile
 * with a local drawable. Each click sends an intent whose keyword extra is a JSON object, and its
 * F_rank names the video. VideosAsyncTask fetches the list and keeps each video as JSON under
 * videoData0 to videoData3 in rank order, returning one thumbnail per video.
 */
package com.obbetia.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.obbetia.AppHost;
import com.obbetia.Start;

import com.obbetia.data.ImageSaveAsSharedPreferences;
import com.obbetia.data.MySharedPreferences;
import com.obbetia.detailpage.VideoMangerUI;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.ContentServer;
import com.smarthome.tools.SHSharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J4: the home videos panel, with the micro videos from the content server. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/**
	 * Both tests need the content server and the bound service before anything loads.
	 */
	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		AppHost.bindService();
	}

	@Test
	public void homePanelShowsTheServerVideosAndOpensPlayerAndAllVideos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", 0).edit().putInt("first", 1).commit();
		Activity home = Start.launch();
		// Waits until tile 1026 shows the "more" drawable, then expects the server thumbnails on
		// 1024 and 1025.
		AppHost.waitFor(() -> shadowOf(home.findViewById(1026).getBackground()).getCreatedFromResId() == R.drawable.more_video);
		for (int id = 1024; id <= 1025; id++)
			assertEquals(32, home.findViewById(id).getBackground().getIntrinsicWidth());
		// Thumbnails are also cached in a preferences file of their own; the entry under key 3 is
		// 18 pixels high.
		SharedPreferences cache = MySharedPreferences.getMySharedPreferences(app, "smarthome_tv.videos");
		assertEquals(18, ImageSaveAsSharedPreferences.readImage(app, cache, "3").getIntrinsicHeight());

		// Tile 1025 is the second video, so the player intent carries F_rank 2.
		home.findViewById(1025).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals("com.smarthome.player", play.getAction());
		assertEquals("2", new JSONObject(play.getStringExtra("keyword")).getString("F_rank"));

		// The "more" tile passes the video count, 4, to the all-videos screen.
		home.findViewById(1026).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals("com.smarthome.allvideo", more.getAction());
		assertEquals(4, more.getIntExtra("videosize", 0));

		// The all-videos action resolves to VideoMangerUI, so the test builds that activity with
		// the same intent.
		assertEquals(VideoMangerUI.class.getName(), app.getPackageManager().resolveActivity(more, 0).activityInfo.name);
		VideoMangerUI all = Robolectric.buildActivity(VideoMangerUI.class, more).setup().get();
		GridView grid = all.findViewById(R.id.all_gridview);
		// The grid fills asynchronously, with one cell per video.
		AppHost.waitFor(() -> grid.getChildCount() == 4);
		ImageView cell = grid.getChildAt(3).findViewById(R.id.deviceItemImage);
		assertEquals(32, cell.getBackground().getIntrinsicWidth());
		// The fourth cell has the server thumbnail as background and a local icon in front.
		assertEquals(R.drawable.more_video_icon, shadowOf(cell.getDrawable()).getCreatedFromResId());
		// Clicking position 3 plays the video with rank 4.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("4", new JSONObject(shadowOf(all).getNextStartedActivity().getStringExtra("keyword")).getString("F_rank"));
	}

	@Test
	public void videosAreOrderedByRank() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentServer.drop = 1; // the list's first request fails, and it is posted again
		// Runs the task's work directly on the test thread; the retried request must still yield
		// all four thumbnails.
		List<Drawable> thumbnails = new VideosAsyncTask(app, null).doInBackground();
		assertEquals(4, thumbnails.size());
		for (int i = 0; i < 4; i++) {
			// videoData0 to videoData3 hold the videos with ranks 1 to 4, in that order.
			String video = (String) SHSharedPreferenceUtils.get(app, "videoData" + i, "");
			assertEquals(String.valueOf(i + 1), new JSONObject(video).getString("F_rank"));
		}
	}
}
