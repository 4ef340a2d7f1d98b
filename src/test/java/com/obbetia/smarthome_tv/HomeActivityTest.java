/*
 * Drives the TV home screen under Robolectric against the bound smart service. Each test starts
 * from an empty device list and launches the home activity, skipping the first-launch guide except
 * in the guide test. It then finds panels and tiles by fixed numeric view ids and reads the
 * intents their clicks start. Device changes reach the screen asynchronously, so assertions wait
 * with AppHost.waitFor until the expected tile appears.
 */
package com.obbetia.smarthome_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.AppHost;
import com.obbetia.Start;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.detailpage.AddSelectCategory;
import com.obbetia.detailpage.DetailActivity;
import com.obbetia.detailpage.DeviceList;
import com.obbetia.detailpage.DeviceMangerUI;
import com.obbetia.modules.GuideActivity;
import com.obbetia.modules.ModuleDevices;
import com.obbetia.modules.ModuleOther;
import com.obbetia.modules.ModuleServices;
import com.obbetia.modules.ModuleVideos;
import com.obbetia.setting.SMSettingActivity;
import com.obbetia.standin.LanDevice;

import MyViews.DeviceCoocaaView;
import MyViews.DeviceFirstView;
import MyViews.DeviceMoreView;
import MyViews.DeviceSecendView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** The home screen as the start opens it: panels, Wi-Fi warning, guide, device and other panels. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private ISmart smart;
	private LanDevice lanDevice;

	@Before
	public void setUp() throws Exception {
		// Every device is disconnected and then deleted, so the tile ids from 1281 on always start
		// from the empty-panel layout.
		smart = AppHost.bindService();
		for (Device device : smart.getDevicesList()) {
			smart.disConnectDevice(device);
			smart.deleteDevice(device);
		}
	}

	@After
	public void tearDown() {
		// Set only by the test that announces a LAN device.
		if (lanDevice != null)
			lanDevice.close();
	}

	/**
	 * The "first" preference set to 1 makes the home activity open directly instead of passing to
	 * the guide. commit writes it synchronously, so the launch already sees it.
	 */
	private static Activity launchAgain() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putInt("first", 1).commit();
		return Start.launch();
	}

	@Test
	public void homeOpensWithFourPanelsAndWarnsOnlyWithoutWifi() throws Exception {
		Activity home = launchAgain();
		assertTrue(home.findViewById(R.id.LinearLayout_videos) instanceof ModuleVideos);
		assertTrue(home.findViewById(R.id.LinearLayout_services) instanceof ModuleServices);
		assertTrue(home.findViewById(R.id.LinearLayout_devices) instanceof ModuleDevices);
		// 1537 is the settings text inside the other panel (see the last test), so its parent is
		// that panel.
		assertTrue(home.findViewById(1537).getParent() instanceof ModuleOther);
		assertSame(home.findViewById(R.id.frameLayout_home), HomeActivity.sf_home.getParent());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageView1).getVisibility());
		assertEquals(home.getString(R.string.please_connect_wifi), ((TextView) home.findViewById(R.id.textView_info)).getText().toString());

		// The preference is already stored, so Start.launch alone relaunches; after joining a
		// network the warning icon is hidden and the info text is empty.
		AppHost.joinWifi("Home");
		home = Start.launch();
		assertEquals(View.GONE, home.findViewById(R.id.imageView1).getVisibility());
		assertEquals("", ((TextView) home.findViewById(R.id.textView_info)).getText().toString());
	}

	@Test
	public void guideOpensOnTheFirstLaunchOnlyAndLeadsHome() throws Exception {
		// Without the preference the home activity finishes at once and starts the guide instead.
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(first.get().isFinishing());
		Intent intent = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// The guide stays open through a centre and two right presses; only the enter press that
		// follows finishes it and returns to home.
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT }) {
			assertFalse(guide.isFinishing());
			guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(guide.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second home launch neither finishes nor starts anything, so the first pass left the
		// first-launch state behind.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void devicePanelShowsTheServiceDevicesAsTheyChange() throws Exception {
		Activity home = launchAgain();
		// With no devices the panel shows only the 1288 view.
		assertTrue(home.findViewById(1288) instanceof DeviceCoocaaView);

		// The six address bytes give the UID awaited below, each byte written as two uppercase hex
		// digits: 4A 00 00 00 00 01 becomes 4A0000000001.
		lanDevice = new LanDevice(new byte[] { 0x4A, 0, 0, 0, 0, 1 }, 0x05, 0x0501, 1);
		lanDevice.announce();
		// One device replaces 1288 with a single tile at 1281.
		AppHost.waitFor(() -> home.findViewById(1281) instanceof DeviceFirstView);
		assertNull(home.findViewById(1288));
		assertEquals(drawable(R.drawable.type_light_small_icon), background(home.findViewById(1281).findViewById(R.id.imageView)));
		// Only this announced device comes online; the devices added by name stay offline below.
		AppHost.waitFor(() -> smart.getDeviceWithDeviceUID("4A0000000001").isStatusOnline());

		smart.addDevice("HOME-2", "airconditioner", "airconditioner_obbetia");
		smart.addDevice("HOME-3", "airpurifier", "airpurifier_obbetia");
		// Three devices give tiles at 1281 and 1282, a smaller tile at 1283 and nothing at 1284;
		// the air purifier shows the clean icon.
		AppHost.waitFor(() -> home.findViewById(1283) != null);
		assertTile(home, 1281, DeviceSecendView.class, R.drawable.type_light_small_icon, R.drawable.icon_on_line);
		assertTile(home, 1282, DeviceSecendView.class, R.drawable.type_condition_small_icon, R.drawable.icon_off_line);
		assertTile(home, 1283, DeviceMoreView.class, R.drawable.type_clean_small_icon, R.drawable.icon_off_line);
		assertNull(home.findViewById(1284));

		for (int i = 4; i <= 6; i++)
			smart.addDevice("HOME-" + i, "light", "light_obbetia");
		// Six devices exceed the five slots. So 1284 holds the fourth device, and 1285 becomes the
		// all-devices entry with only its right text shown.
		AppHost.waitFor(() -> home.findViewById(1285) != null);
		assertTile(home, 1284, DeviceMoreView.class, R.drawable.type_light_small_icon, R.drawable.icon_off_line);
		View all = home.findViewById(1285);
		assertEquals(home.getString(R.string.all_devicelist), ((TextView) all.findViewById(R.id.textView_right)).getText().toString());
		assertEquals(View.GONE, all.findViewById(R.id.textView_left).getVisibility());
		assertEquals(View.GONE, all.findViewById(R.id.textView_state).getVisibility());
	}

	@Test
	public void devicePanelClicksOpenTheirPages() throws Exception {
		Activity home = launchAgain();
		// With no devices, 1288 opens the device market by action, 1286 adds a device and 1287
		// lists devices.
		assertEquals("com.smarthome.devicemarket", click(home, 1288).getAction());
		assertEquals(AddSelectCategory.class.getName(), click(home, 1286).getComponent().getClassName());
		assertEquals(DeviceList.class.getName(), click(home, 1287).getComponent().getClassName());

		smart.addDevice("CLICK-1", "light", "light_obbetia");
		AppHost.waitFor(() -> home.findViewById(1281) != null);
		Intent detail = click(home, 1281);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("CLICK-1", detail.<Device>getParcelableExtra("device").getDeviceUID());

		for (int i = 2; i <= 5; i++)
			smart.addDevice("CLICK-" + i, "light", "light_obbetia");
		AppHost.waitFor(() -> home.findViewById(1285) != null);
		// With exactly five devices, 1285 still opens the fifth device's detail, and 1286 stays
		// the add entry.
		assertEquals("CLICK-4", click(home, 1284).<Device>getParcelableExtra("device").getDeviceUID());
		assertEquals(AddSelectCategory.class.getName(), click(home, 1286).getComponent().getClassName());
		assertEquals("CLICK-5", click(home, 1285).<Device>getParcelableExtra("device").getDeviceUID());

		// A sixth device turns 1285 into the all-devices entry, which opens the device manager.
		// The wait watches its text because the panel is rebuilt asynchronously.
		smart.addDevice("CLICK-6", "light", "light_obbetia");
		AppHost.waitFor(() -> home.getString(R.string.all_devicelist)
				.equals(((TextView) home.findViewById(1285).findViewById(R.id.textView_right)).getText().toString()));
		assertEquals(DeviceMangerUI.class.getName(), click(home, 1285).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "+hdpi")
	public void otherPanelOpensTheMarketAndTheSettings() throws Exception {
		Activity home = launchAgain();
		// Under hdpi the settings text takes its size from the dimension resource, within half a
		// pixel of rounding.
		assertEquals(home.getResources().getDimension(R.dimen.DIMEN_30PX), ((TextView) home.findViewById(1537)).getTextSize(), 0.5);
		assertEquals("com.smarthome.devicemarket", click(home, 1536).getAction());
		assertEquals(SMSettingActivity.class.getName(), click(home, 1537).getComponent().getClassName());
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each click is read once; it gives
	 * null when the click started nothing.
	 */
	private static Intent click(Activity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * A tile is checked by its class and by the resources its left icon and state views were
	 * created from.
	 */
	private static void assertTile(Activity home, int id, Class<?> type, int icon, int state) {
		View tile = home.findViewById(id);
		assertTrue(type.isInstance(tile));
		assertEquals(drawable(icon), background(tile.findViewById(R.id.textView_left)));
		assertEquals(drawable(state), background(tile.findViewById(R.id.textView_state)));
	}

	/**
	 * Comparing resource entry names rather than ids makes a failed assertion name the drawable.
	 */
	private static String drawable(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/**
	 * The view must be an ImageView; its background drawable's shadow gives the resource id that
	 * created it.
	 */
	private static String background(View view) {
		return drawable(shadowOf(((ImageView) view).getBackground()).getCreatedFromResId());
	}
}
