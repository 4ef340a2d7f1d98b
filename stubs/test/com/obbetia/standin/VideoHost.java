// Host part: the TV's media framework for the micro-video player. Robolectric's own VideoView shadow
// only records calls, so the framework's VideoView runs (RealVideoView, named in robolectric.properties)
// over Robolectric's MediaPlayer, which plays the server's videos once it is told about them.
package com.obbetia.standin;

import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VideoHost {

	/** Length of each of the server's videos (their mvhd box says 20 s). */
	public static final int VIDEO_LENGTH = 20000;

	@Implements(VideoView.class)
	public static class RealVideoView extends ShadowSurfaceView {
	}

	/** Tells the media framework about each video of the server's micro-video catalogue. */
	public static void knowServerVideos() throws IOException {
		String catalogue = new String(Files.readAllBytes(new File(ContentServer.DATA, "microvideos.json").toPath()), StandardCharsets.UTF_8);
		for (JsonElement video : JsonParser.parseString(catalogue).getAsJsonArray()) {
			String url = video.getAsJsonObject().get("F_videourl").getAsString();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(VIDEO_LENGTH, 0));
		}
	}

	/** The window system gives the view its surface, on which VideoView opens its video. */
	public static void createSurface(VideoView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			callback.surfaceCreated(holder);
	}
}
