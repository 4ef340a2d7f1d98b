/*
 * Exercises the camera SDK's storage and helper classes without a camera. It covers the media and
 * device tables through their asynchronous start calls and listeners, DeviceItem equality and the
 * cache directory fallback. It also covers audio playback and recording against Robolectric's
 * audio shadows, and the private cpuinfo parser reached by reflection. Table tests open a named
 * database before asking for the current table instance, and each asynchronous call is awaited
 * with AppHost.waitFor before its result is checked.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.ViewGroup;

import com.obbetia.AppHost;
import com.sdk.audio.AudioParam;
import com.sdk.audio.AudioPlayer;
import com.sdk.audio.AudioRecorder;
import com.sdk.data.DeviceItem;
import com.sdk.data.MediaItem;
import com.sdk.database.BaseTable;
import com.sdk.database.CameraItem;
import com.sdk.database.DeviceTable;
import com.sdk.database.MediaTable;
import com.sdk.database.UserDatabase;
import com.sdk.util.CPUUtils;
import com.sdk.util.FileUtils;
import com.sdk.view.YuvPlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** The rules the camera SDK's jobs rest on: its tables, device items, storage, audio and cpuinfo parsing. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void mediaTableWritesReadsAndDeletesRowsWithTheirFiles() throws Exception {
		UserDatabase.openDatabase(RuntimeEnvironment.getApplication(), "media");
		MediaTable table = MediaTable.getCurrInstance();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Both files live in the app's files directory, which the final query checks no row points
		// into.
		MediaItem photo = new MediaItem(new File(dir, "p.jpg").getPath(), "cam", "R1");
		MediaItem video = new MediaItem(new File(dir, "v.jpg").getPath(), MediaItem.TYPE_VIDEO, "cam");
		File thumb = new File(dir, "thumb.jpg");
		Files.write(thumb.toPath(), new byte[] {1, 2, 3});
		List<Boolean> inserted = new ArrayList<Boolean>();
		// Inserts finish in call order: the photo with a bitmap, then the video with a thumbnail
		// path. Last comes the photo again, refused because its picture path is already stored.
		table.startInsert(photo, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), (ok, item) -> inserted.add(ok));
		table.startInsert(video, thumb.getPath(), (ok, item) -> inserted.add(ok));
		table.startInsert(photo, thumb.getPath(), (ok, item) -> inserted.add(ok)); // same picture path
		AppHost.waitFor(() -> inserted.size() == 3);
		assertEquals(Arrays.asList(true, true, false), inserted);
		// The insert fills in the row id, and the video's picture file ends up holding the three
		// thumbnail bytes.
		assertTrue(photo.Id > 0 && new File(video.mPicture).length() == 3);

		List<String> pictures = new ArrayList<String>();
		table.startQueryPicture((ok, paths) -> pictures.addAll(paths));
		AppHost.waitFor(() -> !pictures.isEmpty());
		assertTrue(pictures.contains(photo.mPicture));
		assertFalse(pictures.contains(video.mPicture));

		List<MediaItem> deleted = new ArrayList<MediaItem>();
		// Deleting rows also deletes their files, and the listener gets both items back.
		table.startDelete(Arrays.asList(photo, video), (ok, list) -> deleted.addAll(list));
		AppHost.waitFor(() -> deleted.size() == 2);
		assertFalse(new File(photo.mPicture).exists() || new File(video.mPicture).exists());
		List<MediaItem> rows = new ArrayList<MediaItem>();
		List<Boolean> done = new ArrayList<Boolean>();
		table.startQuery((ok, list) -> { rows.addAll(list); done.add(ok); });
		AppHost.waitFor(() -> !done.isEmpty());
		assertTrue(rows.stream().noneMatch(r -> r.mPicture.startsWith(dir.getPath())));
	}

	@Test
	public void pictureQueryWorksInALanguageWithOtherDigits() throws Exception {
		Locale before = Locale.getDefault();
		// Egyptian Arabic formats numbers with digits other than 0 to 9, which the query must
		// still handle. The finally block restores the locale for the other tests.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			UserDatabase.openDatabase(RuntimeEnvironment.getApplication(), "media");
			List<Boolean> done = new ArrayList<Boolean>();
			MediaTable.getCurrInstance().startQueryPicture((ok, paths) -> done.add(ok));
			AppHost.waitFor(() -> !done.isEmpty());
			assertTrue(done.get(0));
		} finally {
			Locale.setDefault(before);
		}
	}

	/**
	 * A minimal device row: only the id and type columns.
	 */
	private static ContentValues device(String id, int type) {
		ContentValues row = new ContentValues();
		row.put(DeviceTable.Table.DEVICE_ID, id);
		row.put(DeviceTable.Table.DEVICE_TYPE, type);
		return row;
	}

	@Test
	public void deviceTableKeepsCursorsReadableAndListsWhatItCan() throws Exception {
		UserDatabase.openDatabase(RuntimeEnvironment.getApplication(), "devices");
		DeviceTable table = DeviceTable.getCurrInstance();
		// Holds the cursor taken from the query result below; the test closes it itself once it
		// has taken it.
		Cursor[] cursor = new Cursor[1];
		// the query's listener keeps the cursor (OperateResult is the tables' own type)
		table.innerQuery(null, null, null, null, (BaseTable.OnOperateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BaseTable.OnOperateListener.class}, (p, m, args) -> cursor[0] = ReflectionHelpers.getField(args[0], "cursor")));
		table.innerInsert(device("CAM1", DeviceItem.DEVTYPE_CameraIpc), null);
		table.innerInsert(device("TH1", DeviceItem.DEVTYPE_Thermostat), null);
		// The list query yields one item only, from the camera row.
		List<List<DeviceItem>> lists = new ArrayList<List<DeviceItem>>();
		table.startQueryList((list, shared) -> lists.add(list));
		AppHost.waitFor(() -> !lists.isEmpty());
		assertEquals(1, lists.get(0).size()); // the thermostat row makes no item
		assertEquals("CAM1", lists.get(0).get(0).physical_id);
		assertEquals(2, cursor[0].getCount()); // still readable after the inserts
		cursor[0].close();

		// With the table dropped, the list query reports null instead of a list, yet getDevice
		// still answers from items already loaded.
		table.innerExecSQL("DROP TABLE " + DeviceTable.TABLE_NAME, null, null);
		lists.clear();
		table.startQueryList((list, shared) -> lists.add(list));
		AppHost.waitFor(() -> !lists.isEmpty());
		assertNull(lists.get(0));
		assertEquals("CAM1", table.getDevice("CAM1").physical_id); // the cache stays

		// An unknown table name gives null, and closing the database clears the shared instance.
		assertNull(UserDatabase.getCurrTable("nothing"));
		UserDatabase.closeDatabase();
		assertNull(UserDatabase.getInstance());
	}

	@Test
	public void equalDeviceItemsAreOneInASet() {
		// Two separate items with the same type and physical id count as one in a HashSet, so
		// equals and hashCode go by those values.
		CameraItem a = new CameraItem(DeviceItem.DEVTYPE_CameraIpc), b = new CameraItem(DeviceItem.DEVTYPE_CameraIpc);
		a.physical_id = b.physical_id = "CAM1";
		assertEquals(1, new HashSet<DeviceItem>(Arrays.asList(a, b)).size());
	}

	@Test
	public void storageDirsFallBackToTheInternalCache() {
		// External storage counts as mounted but this context has no external cache directory, so
		// the internal cache is used. The expected path appends DIR_IMAGE_CACHE directly to it,
		// with no separator added.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextWrapper noExternalCache = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		};
		assertTrue(FileUtils.MakeStorageDirs(noExternalCache));
		assertEquals(noExternalCache.getCacheDir().getPath() + FileUtils.DIR_IMAGE_CACHE, FileUtils.getCachePath(FileUtils.DIR_IMAGE_CACHE));
	}

	@Test
	public void audioPlayerTakesNewParametersAndTheViewReleasesItsTrackWhileDetached() {
		// Changing parameters while playing rebuilds the track at the new sample rate and keeps it
		// playing.
		AudioPlayer player = new AudioPlayer();
		player.startPlay();
		AudioParam stereo = new AudioParam(AudioManager.STREAM_MUSIC, AudioFormat.CHANNEL_OUT_STEREO);
		stereo.sampleRateInHz = 16000;
		player.setAudioParam(stereo);
		AudioTrack track = ReflectionHelpers.getField(player, "mAudioTrack");
		assertEquals(16000, track.getSampleRate());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

		Activity activity = Robolectric.setupActivity(Activity.class);
		YuvPlayView view = new YuvPlayView(activity);
		activity.setContentView(view);
		// Detaching the view releases its track, and attaching it again makes a new playing one,
		// so the field is read afresh.
		view.switchAudio(true);
		AudioTrack viewTrack = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mAudioPlayer"), "mAudioTrack");
		((ViewGroup) view.getParent()).removeView(view);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, viewTrack.getState());
		activity.setContentView(view);
		viewTrack = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mAudioPlayer"), "mAudioTrack");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, viewTrack.getPlayState());
	}

	@Test
	public void recorderSendsWholeFramesOnly() throws Exception {
		int[] reads = {0};
		// The first read returns 0 bytes and later reads fill the buffer with 1s, so a first frame
		// of ones shows the empty read sent nothing.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (reads[0]++ == 0)
					return 0; // nothing recorded yet
				Arrays.fill(data, offset, offset + size, (byte) 1);
				return size;
			}
		});
		List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
		AudioRecorder recorder = new AudioRecorder((data, len) -> frames.add(data.clone()));
		try {
			recorder.startTalk();
			AppHost.waitFor(() -> !frames.isEmpty());
			byte[] first = frames.get(0);
			// A whole frame is 320 bytes.
			assertEquals(320, first.length);
			assertEquals(1, first[0]);
		} finally {
			// Releasing the recorder and clearing the source in finally keeps later tests off this
			// source.
			recorder.Release();
			ShadowAudioRecord.clearSource();
		}
	}

	/**
	 * parseCPUInfo is private, so it is called by reflection with its String argument.
	 */
	private static CPUUtils.CPUInfo parse(String cpuinfo) {
		return ReflectionHelpers.callStaticMethod(CPUUtils.class, "parseCPUInfo", ClassParameter.from(String.class, cpuinfo));
	}

	@Test
	public void cpuinfoGivesModelFeaturesCountAndBogoMips() {
		// Two processor lines give a count of 2; of the listed features only neon, vfpv3 and vfp
		// set flags.
		CPUUtils.CPUInfo arm = parse("processor\t: 0\r\nmodel name\t: ARMv7 Processor rev 10 (v7l)\r\n"
				+ "BogoMIPS\t: 38.40\r\nFeatures\t: half thumb vfp edsp neon vfpv3 tls\r\n\r\nprocessor\t: 1\r\n");
		assertEquals(CPUUtils.CPU_TYPE_ARMV7, arm.mCPUType);
		assertEquals(CPUUtils.CPU_FEATURE_NEON | CPUUtils.CPU_FEATURE_VFPV3 | CPUUtils.CPU_FEATURE_VFP, arm.mCPUFeature);
		assertEquals(2, arm.mCPUCount);
		assertEquals(38.40f, arm.mBogoMips, 0.001f);

		// Without processor lines a non-empty text still counts one CPU, while empty text counts
		// none.
		CPUUtils.CPUInfo other = parse("model name\t: ARMv6-compatible\r\nFeatures\t: vfp\r\nBogoMIPS\t: 697.95");
		assertEquals(CPUUtils.CPU_TYPE_ARMV6, other.mCPUType);
		assertEquals(CPUUtils.CPU_FEATURE_VFP, other.mCPUFeature);
		assertEquals(1, other.mCPUCount);
		assertEquals(0f, other.mBogoMips, 0f); // no line end after the value
		assertEquals(0, parse("").mCPUCount);
	}
}
