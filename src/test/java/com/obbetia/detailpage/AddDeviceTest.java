package com.obbetia.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.config.ConfigManager;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.CameraCore;
import com.obbetia.standin.EasyLinkDevice;
import com.obbetia.standin.SimpleConfigDevice;
import com.obbetia.standin.SkyConfigDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adding a device: the category and model screens, then each Wi-Fi setup until the device is in the
 * service's list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private ISmart smart;
	private final List<Closeable> devices = new ArrayList<Closeable>();

	@Before
	public void setUp() throws Exception {
		smart = AppHost.bindService();
		AppHost.joinWifi("Home");
	}

	@After
	public void tearDown() throws Exception {
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).stopConfig();
		for (Closeable device : devices)
			device.close();
	}

	@Test
	public void categoryAndModelLeadToSetup() {
		AddSelectCategory category = Robolectric.buildActivity(AddSelectCategory.class).setup().get();
		GridView grid = (GridView) category.findViewById(R.id.brand_gridview);
		// The category grid must offer exactly four entries.
		assertEquals(4, grid.getAdapter().getCount());

		// Position 0 has a single model, so the click goes straight to the setup screen with the
		// type, model and icon as extras.
		grid.performItemClick(null, 0, 0);
		Intent one = shadowOf(category).getNextStartedActivity();
		assertEquals(SmartLinkActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("airconditioner", one.getStringExtra("configtype"));
		assertEquals("airconditioner_obbetia", one.getStringExtra("devicename"));
		assertEquals(R.drawable.type_air_condition, one.getIntExtra("devicetype", 0));

		// Position 2 has several models, so the model screen opens first with them in the asserted
		// order; position 1 there is light_xiaoming, which leads to setup.
		grid.performItemClick(null, 2, 2);
		Intent several = shadowOf(category).getNextStartedActivity();
		assertEquals(AddSelectType.class.getName(), several.getComponent().getClassName());
		assertEquals(Arrays.asList("light_obbetia", "light_xiaoming"), several.getStringArrayListExtra("data"));
		AddSelectType type = Robolectric.buildActivity(AddSelectType.class, several).setup().get();
		((GridView) type.findViewById(R.id.brand_gridview)).performItemClick(null, 1, 1);
		Intent model = shadowOf(type).getNextStartedActivity();
		assertEquals(SmartLinkActivity.class.getName(), model.getComponent().getClassName());
		assertEquals("light", model.getStringExtra("configtype"));
		assertEquals("light_xiaoming", model.getStringExtra("devicename"));

		// Position 3 opens the camera guide, whose next button must be pressed twice: the first
		// press starts nothing, and the second starts setup with configtype camera.
		grid.performItemClick(null, 3, 3);
		Intent camera = shadowOf(category).getNextStartedActivity();
		CameraLinkActivity guide = Robolectric.buildActivity(CameraLinkActivity.class, camera).setup().get();
		guide.findViewById(R.id.camera_next_button).performClick();
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
		guide.findViewById(R.id.camera_next_button).performClick();
		assertEquals("camera", shadowOf(guide).getNextStartedActivity().getStringExtra("configtype"));
	}

	@Test
	public void simpleConfigDeviceIsAdded() throws Exception {
		// The MAC bytes come back as a UID in plain hex with no separators, for example 00 E0 4C
		// 00 00 01 becomes 00E04C000001.
		SimpleConfigDevice device = add(new SimpleConfigDevice(new byte[] { 0x00, (byte) 0xE0, 0x4C, 0, 0, 1 }, 0x02, 0x0201));
		configure("airconditioner", "airconditioner_obbetia");
		Device added = waitForDevice("00E04C000001");
		assertEquals("airconditioner", added.getDeviceType());
		assertEquals("Home", device.ssid);
		assertEquals("secret123", device.password);
	}

	@Test
	public void skyConfigDeviceIsAdded() throws Exception {
		SkyConfigDevice device = add(new SkyConfigDevice(new byte[] { 0x5C, 0x0F, 0, 0, 0, 1 }));
		configure("light", "light_obbetia");
		assertEquals("light", waitForDevice("5C0F00000001").getDeviceType());
		assertEquals("Home", device.ssid);
		assertEquals("secret123", device.password);
		assertEquals(3, device.security);
	}

	@Test
	public void easyLinkDeviceIsAdded() throws Exception {
		EasyLinkDevice device = add(new EasyLinkDevice(new byte[] { (byte) 0xC8, (byte) 0x93, 0x46, 0, 0, 1 }).awaitSettings());
		configure("light", "light_xiaoming");
		Device added = waitForDevice("C8:93:46:00:00:01");
		assertEquals(device.lan.ip, added.getDeviceIP());
		assertEquals("Home", device.ssid);
		assertEquals("secret123", device.password);
		AppHost.waitFor(() -> device.lan.isConnected());
	}

	@Test
	public void ezlinkCameraIsAdded() throws Exception {
		// A camera has no model name; the added device's UID and IP are the ones CameraCore gives.
		SmartLinkActivity link = configure("camera", null).get();
		Device added = waitForDevice(CameraCore.CAMERA_ID);
		assertEquals("camera", added.getDeviceType());
		assertEquals(CameraCore.CAMERA_IP, added.getDeviceIP());
		// Advances the main looper by three minutes of virtual time, and the setup screen must
		// still be open afterwards: no timeout closes it once the camera is added.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		assertFalse(link.isFinishing());
	}

	@Test
	public void cameraSetupLeftBeforeTheCameraReportsStopsListening() throws Exception {
		ActivityController<SmartLinkActivity> link = configure("camera", null);
		// Destroys the setup screen before any camera reports; after half a second and an idle
		// looper it must have started no further activity.
		link.pause().stop().destroy();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(link.get()).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefused() {
		// Built without configure, so the fields can be emptied before submitting.
		SmartLinkActivity link = Robolectric.buildActivity(SmartLinkActivity.class,
				setupIntent("airconditioner", "airconditioner_obbetia")).setup().get();
		((EditText) link.findViewById(R.id.wifi_password)).setText("");
		link.findViewById(R.id.config).performClick();
		assertEquals(link.getString(R.string.input_password_name), ShadowToast.getTextOfLatestToast());
		((EditText) link.findViewById(R.id.wifi_ssid)).setText("");
		link.findViewById(R.id.config).performClick();
		assertEquals(link.getString(R.string.input_ssid_name), ShadowToast.getTextOfLatestToast());
		// Exactly two toasts and the wait panel still gone show that neither refused press started
		// a setup.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(View.GONE, link.findViewById(R.id.wait_linearlayout).getVisibility());
	}

	/**
	 * Returns its argument, so construction and registration fit in one expression.
	 */
	private <T extends Closeable> T add(T device) {
		devices.add(device);
		return device;
	}

	private static Intent setupIntent(String type, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), SmartLinkActivity.class)
				.putExtra("configtype", type).putExtra("devicename", name);
	}

	/** The setup screen as the model step opens it: the SSID comes from the Wi-Fi, the password is typed. */
	private static ActivityController<SmartLinkActivity> configure(String type, String name) {
		// setup runs through resume, so the SSID field is already filled from the joined network
		// when it is read.
		ActivityController<SmartLinkActivity> controller = Robolectric.buildActivity(SmartLinkActivity.class, setupIntent(type, name)).setup();
		SmartLinkActivity link = controller.get();
		assertEquals("Home", ((EditText) link.findViewById(R.id.wifi_ssid)).getText().toString());
		((EditText) link.findViewById(R.id.wifi_password)).setText("secret123");
		link.findViewById(R.id.config).performClick();
		// The controller is returned so that callers can drive the screen's lifecycle, as the
		// camera test does.
		return controller;
	}

	private Device waitForDevice(String uid) throws Exception {
		// Returns once the device is listed; the device is then read again, because the wait only
		// reports presence.
		AppHost.waitFor(() -> smart.getDeviceWithDeviceUID(uid) != null);
		Device device = smart.getDeviceWithDeviceUID(uid);
		assertTrue(device != null);
		return device;
	}
}
