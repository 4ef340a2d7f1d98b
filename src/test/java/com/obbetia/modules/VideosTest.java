package com.obbetia.modules;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.obbetia.data.ImageSaveAsSharedPreferences;
import com.obbetia.data.MySharedPreferences;
import com.obbetia.standin.ContentServer;
import com.smarthome.tools.SHSharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J4: the micro videos fetched from the content server. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
	}

	@Test
	public void videosAreOrderedByRankAndEachThumbnailIsCached() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Drawable> thumbnails = new VideosAsyncTask(app, null).doInBackground();
		SharedPreferences cache = MySharedPreferences.getMySharedPreferences(app, "smarthome_tv.videos");
		String[] byRank = { "morning", "night", "tea", "party" };
		assertEquals(4, thumbnails.size());
		for (int i = 0; i < 4; i++) {
			JSONObject video = new JSONObject((String) SHSharedPreferenceUtils.get(app, "videoData" + i, ""));
			assertEquals(String.valueOf(i + 1), video.getString("F_rank"));
			assertEquals(byRank[i], video.getString("F_videourl").replaceAll(".*/|\\.mp4", ""));
			Drawable cached = ImageSaveAsSharedPreferences.readImage(app, cache, String.valueOf(i));
			assertEquals(32, cached.getIntrinsicWidth());
			assertEquals(18, cached.getIntrinsicHeight());
		}
	}
}
