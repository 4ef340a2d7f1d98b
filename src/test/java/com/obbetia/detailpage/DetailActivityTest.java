/*
 * Checks what DetailActivity shows for each device type and where it hands over. Every page is
 * opened through open, which passes the Device as the device extra and drains the main looper.
 * That way the control fragment is attached and shown before any assertion. Camera devices and the
 * enter button leave the page for another app's activity. The tests read that activity from the
 * page's next started intent, and the page must be finishing afterwards.
 */
package com.obbetia.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.detailpage.devices.AirCleanerFragment;
import com.obbetia.detailpage.devices.AirConditionFragment;
import com.obbetia.detailpage.devices.HealthFragment;
import com.obbetia.detailpage.devices.LightFragment;
import com.obbetia.smarthome_tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The detail page by device type: texts, picture and control fragment; the camera and the enter
 * button hand over to the device's own app.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Before
	public void setUp() {
		// Bound so that the pages have a running service to use; the returned handle is not needed
		// here.
		AppHost.bindService();
	}

	/** Opens the detail page as the home screen and the device grid do. */
	public static DetailActivity open(Device device) {
		// Public and static, so the control tests open pages the same way.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("device", device);
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Runs posted main-thread work, so fragment transactions committed during setup have taken
		// effect before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void eachTypeShowsItsTextsPictureAndControl() {
		// Each row holds the type, name, brand text, icon resource and control fragment class; the
		// health row expects empty brand text and the bare word health as type text instead of
		// Device: and the name.
		Object[][] cases = {
				{ "airconditioner", "创维空调", "Model: KFR-26GW", R.drawable.device_airconditioner, AirConditionFragment.class },
				{ "airpurifier", "创维空气净化器", "Model: AC4076", R.drawable.device_air_cleaner, AirCleanerFragment.class },
				{ "light", "创维智能灯", "Model: E27", R.drawable.device_light, LightFragment.class },
				{ "health", "倍泰健康", "", R.drawable.device_health, HealthFragment.class } };
		for (Object[] c : cases) {
			// Each case gets its own UID, built from its type.
			DetailActivity page = open(new Device("D5-DETAIL-" + c[0], (String) c[0], (String) c[1]));
			assertEquals(c[0].equals("health") ? "health" : "Device: " + c[1], text(page, R.id.tv_devicetype));
			assertEquals(c[2], text(page, R.id.tv_devicebrand));
			ImageView icon = page.findViewById(R.id.iv_deviceIcon);
			assertEquals(c[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
			Fragment control = page.getFragmentManager().findFragmentById(R.id.container);
			assertSame(c[4], control.getClass());
			// isShown holds only when the fragment's view and every ancestor are visible.
			assertTrue(control.getView().isShown());
		}
	}

	@Test
	public void cameraOpensTheCameraApp() {
		// A camera page hands over during setup on its own, without any click.
		DetailActivity page = open(new Device("D5-CAMERA", "camera", "智美达摄像头"));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(new ComponentName("com.obbetia.skyworthcamera", "com.obbetia.skyworthcamera.CameraListActivity"),
				started.getComponent());
		assertTrue(page.isFinishing());
	}

	@Test
	public void enterStartsTheDeviceApp() {
		DetailActivity page = open(new Device("D5-ENTER-AC", "airconditioner", "创维空调"));
		page.findViewById(R.id.detail_server).performClick();
		assertEquals(new ComponentName("com.obbetia.tvairconditioner", "com.obbetia.tvairconditioner.MainActivity"),
				shadowOf(page).getNextStartedActivity().getComponent());
		assertTrue(page.isFinishing());

		// The lamp app is registered as a launcher activity before the light page opens, because
		// that page's enter button starts it; the started intent must also carry the device.
		ComponentName lamp = new ComponentName("com.obbetia.skyworthlamp", "com.obbetia.skyworthlamp.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(lamp);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(lamp, launcher);
		page = open(new Device("D5-ENTER-LIGHT", "light", "创维智能灯"));
		page.findViewById(R.id.detail_server).performClick();
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(lamp, started.getComponent());
		assertEquals("D5-ENTER-LIGHT", started.<Device>getParcelableExtra("device").getDeviceUID());
		assertTrue(page.isFinishing());
	}
}
