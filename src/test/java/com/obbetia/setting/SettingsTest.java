/*
 * Tests the settings screens against the content server. Check update offers a newer version,
 * reports the newest, or toasts a timeout. The update screen downloads the APK into the cache and
 * opens the package installer, with a retry after a failed download. Feedback is posted with its
 * text and version code, and the about entry opens the server's page in the web view. The
 * installed version code and the package signatures are set through Robolectric's package manager
 * shadow.
 */
package com.obbetia.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.AppHost;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.ContentServer;
import com.smarthome.webviewshow.activity.SHWebView;
import com.smarthome.webviewshow.activity.SHWebViewShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** J11, J12: settings (check update, about page, feedback) and the app update, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The update_url the server's version record gives; the content server holds the file under
	 * this URL's path.
	 */
	static final String APK_URL = "http://updates.example/NewSmartHome/Public/SmartHome/apkupdate/smarthome.apk";
	private Application app;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		// A static flag, reset before each test so a value set elsewhere does not carry over.
		MyApplication.checkUpdate = false;
	}

	/** Waits for the next activity the app starts. */
	static Intent started() throws Exception {
		// A one-element array lets the lambda keep the intent it polled; each poll takes the
		// intent off the shadow's queue, so the wait and the return share it.
		Intent[] next = new Intent[1];
		AppHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * setup runs the activity through create, start and resume, so clicks work right away.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void checkUpdateOffersNewerVersionElseSaysUpToDateAndTellsOfAFailure() throws Exception {
		SMSettingActivity setting = open(SMSettingActivity.class, null);
		// At the host's first version the server's record is newer, so the offer screen opens with
		// the APK URL.
		setting.findViewById(R.id.check_update).performClick();
		Intent offer = started();
		assertEquals(SMUpdateActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals(APK_URL, offer.getStringExtra("update_url"));
		SMUpdateActivity update = open(SMUpdateActivity.class, offer);
		// Title and two-line notes come from the server's record.
		assertEquals("New version 1.1", ((TextView) update.findViewById(R.id.update_ver_title)).getText().toString());
		assertEquals("Light cues for micro videos\nFaster start",
				((TextView) update.findViewById(R.id.update_content_content)).getText().toString());

		// the host has the server's version installed now
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// With versionCode 2, the status screen opens instead of the offer.
		setting.findViewById(R.id.check_update).performClick();
		SMUpdateStatusActivity status = open(SMUpdateStatusActivity.class, started());
		// The status text is posted to the main looper, so the looper is run before the text is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("This is the newest version",
				((TextView) status.findViewById(R.id.update_status_over)).getText().toString());

		ContentServer.drop = 2; // the server fails the request and the connection's own retry
		setting.findViewById(R.id.check_update).performClick();
		// The failure shows as a toast, and the loading bar is hidden again.
		AppHost.waitFor(() -> "Connection timed out".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, setting.findViewById(R.id.check_loading_bar).getVisibility());
	}

	/**
	 * Host part: the installed app and the server's APK, downloaded to the cache, signed alike, as the
	 * package manager reads them (Robolectric's package manager cannot read an APK's signatures).
	 */
	public static File signedAlike(Application app) {
		// One Signature object on both sides, so the two packages compare as signed alike.
		Signature signer = new Signature("0a0b0c");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signer };
		// The download lands in the cache under UPDATE_SERVERAPK; the archive info is registered
		// for that path before the file exists.
		File apk = new File(app.getCacheDir(), SMSettingActivity.UPDATE_SERVERAPK);
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signer };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		return apk;
	}

	@Test
	public void updateDownloadsToInstallerAndFailedDownloadOffersRetry() throws Exception {
		File apk = signedAlike(app);

		// With filesDown set, the server fails file downloads, so the first attempt ends at the
		// retry button.
		ContentServer.filesDown = true;
		SMUpdateActivity offer = open(SMUpdateActivity.class, new Intent().putExtra("update_url", APK_URL));
		offer.findViewById(R.id.update_now).performClick();
		SMUpdateStatusActivity status = open(SMUpdateStatusActivity.class, shadowOf(offer).getNextStartedActivity());
		// The retry button appears only once the download has failed.
		AppHost.waitFor(() -> status.findViewById(R.id.update_failed_retrybn) != null);
		assertEquals("Update failed", ((TextView) status.findViewById(R.id.update_status)).getText().toString());

		ContentServer.filesDown = false;
		// Retrying with files served again must download the APK and open the installer.
		status.findViewById(R.id.update_failed_retrybn).performClick();
		Intent installer = started();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());
		// The cached APK must be byte-identical to the server's file.
		assertArrayEquals(Files.readAllBytes(new File(ContentServer.DATA, new URL(APK_URL).getPath()).toPath()),
				Files.readAllBytes(apk.toPath()));
		// percenttv is static, so the last screen's percentage is read through the class.
		assertEquals("100%", SMUpdateStatusActivity.percenttv.getText().toString());
		ShadowLooper.idleMainLooper();
		// The "downloaded" text is also posted to the looper and read after idling.
		assertEquals("Update downloaded", ((TextView) status.findViewById(R.id.update_status_over)).getText().toString());
	}

	@Test
	public void feedbackIsPostedWithItsText() throws Exception {
		SMSettingActivity setting = open(SMSettingActivity.class, null);
		setting.findViewById(R.id.feedback).performClick();
		FeedbackSMUpdateActivity feedback = open(FeedbackSMUpdateActivity.class, shadowOf(setting).getNextStartedActivity());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("The lamp tile is hard to find");
		// Counted first, so the new post is found by index in the server's record.
		int before = ContentServer.feedback.size();
		feedback.findViewById(R.id.submitbn).performClick();
		AppHost.waitFor(() -> ContentServer.feedback.size() > before);
		Map<String, String> kept = ContentServer.feedback.get(before);
		assertEquals("The lamp tile is hard to find", kept.get("content"));
		// The version code sent is the host's own, 1 here.
		assertEquals("1", kept.get("versionCode"));
		// The screen finishes itself after a delay; two seconds of looper time are enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutOpensTheServersPageInTheWebView() throws Exception {
		SMSettingActivity setting = open(SMSettingActivity.class, null);
		setting.findViewById(R.id.platform_abstract).performClick();
		// About is started for a result with an implicit intent, so the component is resolved
		// before the activity is built.
		Intent intent = shadowOf(setting).getNextStartedActivityForResult().intent;
		intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		SHWebViewShow about = open(SHWebViewShow.class, intent);
		SHWebView web = (SHWebView) about.findViewById(R.id.MyWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://api.example/NewSmartHome/Html/SmartHome/tvabout/tvabout.php", url);
		// The web view stays hidden until the page has finished.
		assertEquals(View.GONE, web.getVisibility());
		// the engine's part: the page loads from the server, then the client hears it has finished
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Finishing the page shows the web view.
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}
