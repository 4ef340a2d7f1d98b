package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obbetia.AppHost;
import com.sdk.data.MediaItem;
import com.sdk.database.MediaTable;
import com.sdk.database.UserDatabase;
import com.sdk.util.CPUUtils;
import com.sdk.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the camera SDK's jobs rest on: the media table and the cpuinfo parsing. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void mediaTableWritesReadsAndDeletesRowsWithTheirFiles() throws Exception {
		UserDatabase.openDatabase(RuntimeEnvironment.getApplication(), "media");
		MediaTable table = MediaTable.getCurrInstance();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		MediaItem photo = new MediaItem(new File(dir, "p.jpg").getPath(), "cam", "R1");
		MediaItem video = new MediaItem(new File(dir, "v.jpg").getPath(), MediaItem.TYPE_VIDEO, "cam");
		File thumb = new File(dir, "thumb.jpg");
		Files.write(thumb.toPath(), new byte[] {1, 2, 3});
		List<Boolean> inserted = new ArrayList<Boolean>();
		table.startInsert(photo, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), (ok, item) -> inserted.add(ok));
		table.startInsert(video, thumb.getPath(), (ok, item) -> inserted.add(ok));
		table.startInsert(photo, thumb.getPath(), (ok, item) -> inserted.add(ok)); // same picture path
		AppHost.waitFor(() -> inserted.size() == 3);
		assertEquals(Arrays.asList(true, true, false), inserted);
		assertTrue(photo.Id > 0 && new File(video.mPicture).length() == 3);

		List<String> pictures = new ArrayList<String>();
		table.startQueryPicture((ok, paths) -> pictures.addAll(paths));
		AppHost.waitFor(() -> !pictures.isEmpty());
		assertTrue(pictures.contains(photo.mPicture));
		assertFalse(pictures.contains(video.mPicture));

		List<MediaItem> deleted = new ArrayList<MediaItem>();
		table.startDelete(Arrays.asList(photo, video), (ok, list) -> deleted.addAll(list));
		AppHost.waitFor(() -> deleted.size() == 2);
		assertFalse(new File(photo.mPicture).exists() || new File(video.mPicture).exists());
		List<MediaItem> rows = new ArrayList<MediaItem>();
		List<Boolean> done = new ArrayList<Boolean>();
		table.startQuery((ok, list) -> { rows.addAll(list); done.add(ok); });
		AppHost.waitFor(() -> !done.isEmpty());
		assertTrue(rows.stream().noneMatch(r -> r.mPicture.startsWith(dir.getPath())));
	}

	private static CPUUtils.CPUInfo parse(String cpuinfo) {
		return ReflectionHelpers.callStaticMethod(CPUUtils.class, "parseCPUInfo", ClassParameter.from(String.class, cpuinfo));
	}

	@Test
	public void cpuinfoGivesModelFeaturesCountAndBogoMips() {
		CPUUtils.CPUInfo arm = parse("processor\t: 0\r\nmodel name\t: ARMv7 Processor rev 10 (v7l)\r\n"
				+ "BogoMIPS\t: 38.40\r\nFeatures\t: half thumb vfp edsp neon vfpv3 tls\r\n\r\nprocessor\t: 1\r\n");
		assertEquals(CPUUtils.CPU_TYPE_ARMV7, arm.mCPUType);
		assertEquals(CPUUtils.CPU_FEATURE_NEON | CPUUtils.CPU_FEATURE_VFPV3 | CPUUtils.CPU_FEATURE_VFP, arm.mCPUFeature);
		assertEquals(2, arm.mCPUCount);
		assertEquals(38.40f, arm.mBogoMips, 0.001f);

		CPUUtils.CPUInfo other = parse("model name\t: ARMv6-compatible\r\nFeatures\t: vfp\r\nBogoMIPS\t: 697.95");
		assertEquals(CPUUtils.CPU_TYPE_ARMV6, other.mCPUType);
		assertEquals(CPUUtils.CPU_FEATURE_VFP, other.mCPUFeature);
		assertEquals(1, other.mCPUCount);
		assertEquals(0f, other.mBogoMips, 0f); // no line end after the value
		assertEquals(0, parse("").mCPUCount);
	}
}
