package com.obbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.modules.GuideActivity;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.ContentServer;
import com.obbetia.standin.LanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The app's start: plays the host's part (the stand-in devices, the service's bind, Wi-Fi, the
 * launcher) and prints what the home screen shows; the app's own output goes to target/start-app.log.
 * Run: mvn -q test -Dtest=Start -DtestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Kept before stdout and stderr are redirected, so only the screen dump reaches the
		// console while everything the app prints goes to the log file.
		PrintStream console = System.out;
		// Autoflush is on, so each println reaches the file at once and the log stays complete
		// even if the test fails midway; the target directory must already exist or the stream
		// cannot be opened.
		PrintStream log = new PrintStream(new FileOutputStream("target/start-app.log"), true, "UTF-8");
		System.setOut(log);
		System.setErr(log);
		try (LanDevice light = new LanDevice(new byte[] { 0x5A, 0, 0, 0, 0, 1 }, 0x05, 0x0501, 1);
				LanDevice airConditioner = new LanDevice(new byte[] { 0x5A, 0, 0, 0, 0, 2 }, 0x02, 0x0201, 1)) {
			// The service is bound before the devices announce themselves, so it is running when
			// their announcements arrive.
			ISmart smart = AppHost.bindService();
			ContentServer.start();
			light.announce();
			airConditioner.announce();
			AppHost.waitFor(() -> online(smart) == 2);
			AppHost.joinWifi("Home");
			console.println(screen(launch()));
		}
	}

	private static int online(ISmart smart) throws Exception {
		int count = 0;
		for (Device device : smart.getDevicesList())
			count += device.isStatusOnline() ? 1 : 0;
		return count;
	}


	/**
	 * Starts the manifest's launcher activity as the launcher does; on a first launch it goes
	 * through the guide (right, right, OK, sent to the guide alone) and returns the home screen the guide opens.
	 */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the launcher activity through the package manager the way a home screen would,
		// then pins the intent to that exact component so open can load its class by name.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<? extends Activity> controller = open(main);
		// An activity that finishes during setup has handed over to another one; the loop follows
		// that chain and returns the first activity that stays open.
		while (controller.get().isFinishing()) {
			// Read before the finishing activity is torn down, because the next started intent is
			// recorded on its shadow.
			Intent next = shadowOf(controller.get()).getNextStartedActivity();
			controller.pause().stop().destroy();
			controller = open(next);
			// At most three presses, right, right, then centre; the loop stops early once the
			// activity is not the guide or has begun finishing, so other screens never get keys.
			for (int key : new int[] { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER }) {
				if (controller.get().isFinishing() || !(controller.get() instanceof GuideActivity))
					break;
				// Each key goes as a down and an up event, and the main looper is idled after the
				// pair so posted work such as the guide's navigation runs before the next check.
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
				ShadowLooper.idleMainLooper();
			}
		}
		return controller.get();
	}

	private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		// setup runs the activity through create, start and resume; the intent must carry a
		// component, since its class name is loaded here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** The screen's visible texts and images (drawable names), each tile in brackets. */
	private static String screen(Activity home) {
		// Drains pending main-looper work first, so views filled in asynchronously are present
		// before the walk.
		ShadowLooper.idleMainLooper();
		StringBuilder out = new StringBuilder("Home screen\n");
		walk(home.findViewById(R.id.relativeLayout_home), out);
		return out.toString();
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree; a tile prints on one
	 * bracketed line, other groups are descended, and a leaf prints its description only when it
	 * is not empty.
	 */
	private static void walk(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// && binds tighter than ||, so this reads as (clickable and not an AdapterView) or (a
		// FrameLayout whose first child is clickable).
		if (v.isClickable() && !(v instanceof AdapterView) || v instanceof FrameLayout && ((ViewGroup) v).getChildAt(0).isClickable()) {
			out.append("  [").append(describe(v, new StringBuilder()).toString().trim()).append("]\n");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), out);
		} else {
			String text = describe(v, new StringBuilder()).toString().trim();
			if (!text.isEmpty())
				out.append(text).append('\n');
		}
	}

	/**
	 * Appends depth first, for each visible view, its background and image drawable names and any
	 * text in quotes, each with a leading space; for example, a TextView with no resource
	 * drawables and the text Home adds a space and "Home" in quotes, and the callers trim the
	 * first space.
	 */
	private static StringBuilder describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return out;
		name(v.getBackground(), out);
		if (v instanceof ImageView)
			name(((ImageView) v).getDrawable(), out);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static void name(Drawable drawable, StringBuilder out) {
		// Only drawables created from a resource report an id above 0; a null or otherwise created
		// drawable gives 0 and appends nothing.
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		if (id > 0)
			out.append(' ').append(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
	}
}
