package com.obbetia.detailpage.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.detailpage.DetailActivity;
import com.obbetia.detailpage.DetailActivityTest;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.AirCleaner;
import com.obbetia.standin.AirConditioner;
import com.obbetia.standin.LanDevice;
import com.obbetia.standin.Light;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The control fragments against stand-in devices: keys reach the device over TCP, its answers show;
 * protocol 4 devices are each reached through the MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	private ISmart smart;
	private LanDevice device;

	@Before
	public void setUp() {
		smart = AppHost.bindService();
	}

	@After
	public void tearDown() {
		if (device != null)
			device.close();
	}

	/**
	 * UIDs differ only in the last byte, so every test gets a distinct device.
	 */
	private static byte[] uid(int n) {
		return new byte[] { 0x05, (byte) 0xDE, 0, 0, 0, (byte) n };
	}

	/**
	 * Only an up event is sent, straight to the view, so the controls must react on key up.
	 */
	private static void press(DetailActivity page, int id, int key) {
		page.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	private static boolean shows(DetailActivity page, int id, String text) {
		return text.equals(((TextView) page.findViewById(id)).getText().toString());
	}

	/** Leaves the page's control other than by the back key: its fragment goes. */
	private static void leave(DetailActivity page) {
		// commitNow removes the fragment synchronously, so its teardown has run before the caller
		// checks the receivers.
		page.getFragmentManager().beginTransaction().remove(page.getFragmentManager().findFragmentById(R.id.container)).commitNow();
	}

	/**
	 * Scans the application's registered receivers for an instance of the class; false after leave
	 * shows that the fragment unregistered its receiver.
	 */
	private static boolean listens(Class<?> type) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (type.isInstance(wrapper.broadcastReceiver))
				return true;
		return false;
	}

	/**
	 * Gives the resource id the background was created from, or 0 if it was not created from a
	 * resource.
	 */
	private static int background(DetailActivity page, int id) {
		return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void airConditionerKeysReachTheDeviceAndItsStateShows() throws Exception {
		AirConditioner ac = new AirConditioner(uid(1));
		device = ac;
		DetailActivity page = DetailActivityTest.open(AppHost.announce(ac));
		// The initial temperature and power texts must show before any key is pressed.
		AppHost.waitFor(() -> shows(page, R.id.showACim, "24℃") && shows(page, R.id.bnACpower, "Off"));

		// Right on the power control turns the device on; left on it at the end turns it off
		// again, and the power icon follows.
		press(page, R.id.bnACpower, KeyEvent.KEYCODE_DPAD_RIGHT);
		AppHost.waitFor(() -> ac.power && page.findViewById(R.id.showACpowericon).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.mode_auto, background(page, R.id.showACmodeicon));

		// One right press on the temperature raises it by one, from 24 to 25, on the device and on
		// the label.
		press(page, R.id.bnACTemperature, KeyEvent.KEYCODE_DPAD_RIGHT);
		AppHost.waitFor(() -> ac.temperature == 25 && shows(page, R.id.bnACTemperature, "25℃"));

		// Left on the mode control must bring the device to mode 3, and the label and mode icon
		// follow it.
		press(page, R.id.bnACMode, KeyEvent.KEYCODE_DPAD_LEFT);
		AppHost.waitFor(() -> ac.mode == 3 && shows(page, R.id.bnACMode, "送风")
				&& background(page, R.id.showACmodeicon) == R.drawable.mode_tongfeng);

		press(page, R.id.bnACpower, KeyEvent.KEYCODE_DPAD_LEFT);
		AppHost.waitFor(() -> !ac.power && page.findViewById(R.id.showACpowericon).getVisibility() == View.GONE);
	}

	@Test
	public void airCleanerPowerReachesTheDeviceAndItsAnswerShows() throws Exception {
		AirCleaner cleaner = new AirCleaner(uid(2), 1, 2, 12);
		device = cleaner;
		DetailActivity page = DetailActivityTest.open(AppHost.announce(cleaner));
		assertTrue(shows(page, R.id.showaircleanday, "Filter: 30 days left"));

		press(page, R.id.bnACpower, KeyEvent.KEYCODE_DPAD_RIGHT);
		AppHost.waitFor(() -> cleaner.power && shows(page, R.id.showaircleanday, "Filter: 12 days left"));
		assertTrue(shows(page, R.id.showairquality, "Air: fair"));
		assertTrue(shows(page, R.id.bnACpower, "On"));
		leave(page);
		assertFalse(listens(AirCleanerFragment.Receiver.class));
	}

	@Test
	public void lightPowerReachesTheDiscoveredLightAndItsAnswerShows() throws Exception {
		// Recording starts before the light is announced, so no broadcast is missed.
		List<Intent> answers = AppHost.record("com.obbetia.smartsdk.broadcast.transmit_receive_data");
		Light light = new Light(uid(3), 0x0502);
		device = light;
		DetailActivity page = DetailActivityTest.open(AppHost.announce(light));

		press(page, R.id.bnLightpower, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Only the frame's length, the byte at index 3 and its last byte are checked.
		byte[] on = light.received.poll(10, TimeUnit.SECONDS);
		assertEquals(21, on.length);
		assertEquals(0x10, on[3]);
		assertEquals((byte) 0xBC, on[20]);
		AppHost.waitFor(() -> !answers.isEmpty() && shows(page, R.id.bnLightpower, "On"));
		assertTrue(light.power);

		// The light pushes a status by itself, with no key pressed, and the page must follow it.
		light.send("{\"basestatus\":0}".getBytes());
		AppHost.waitFor(() -> shows(page, R.id.bnLightpower, "Off") && background(page, R.id.showLight) == R.drawable.light_off);
		leave(page);
		assertFalse(listens(LightFragment.Receiver.class));
	}

	@Test
	public void lightFrameFollowsTheModel() throws Exception {
		// Model 0x0501 gets a different frame from the 0x0502 light above; left and right send
		// frames that differ only in four middle bytes.
		Light light = new Light(uid(4), 0x0501);
		device = light;
		DetailActivity page = DetailActivityTest.open(AppHost.announce(light));
		press(page, R.id.bnLightpower, KeyEvent.KEYCODE_DPAD_LEFT);
		assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 4, -1, -1, -1, -1, (byte) 0xA8 }, light.received.poll(10, TimeUnit.SECONDS));
		press(page, R.id.bnLightpower, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 4, 0, 0, 0, 0, (byte) 0xA8 }, light.received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void protocol4DevicesAreEachControlledThroughTheBroker() throws Exception {
		// The broker must be running before protocol 4 devices are announced.
		AppHost.startBroker();
		List<Intent> received = AppHost.record("com.obbetia.smartsdk.broadcast.transmit_receive_data");
		AirCleaner cleaner = new AirCleaner(uid(5), 4, 3, 7);
		device = cleaner;
		try (AirCleaner second = new AirCleaner(uid(6), 4, 1, 2)) {
			Device online = AppHost.announce(cleaner);
			Device other = AppHost.announce(second);
			assertEquals(4, online.getDeviceProtocol());
			// Each announce yields one broadcast on the recorded action, two in all before any
			// command.
			AppHost.waitFor(() -> received.size() == 2);

			// The same command goes to each device, and each answer comes back under its own UID,
			// making four broadcasts in all.
			smart.sendData(online, "{\"cmd\":\"sw\"}".getBytes());
			smart.sendData(other, "{\"cmd\":\"sw\"}".getBytes());
			AppHost.waitFor(() -> cleaner.power && second.power && received.size() == 4);
			List<String> statuses = new ArrayList<String>();
			// UID and payload are joined, so identical answers from the two devices stay apart;
			// the cleaner's status before and after the switch must both appear.
			for (Intent intent : received)
				statuses.add(intent.getStringExtra("deviceUID") + new String(intent.getByteArrayExtra("byteArray")));
			assertTrue(statuses.contains(cleaner.uid() + "{\"basestatus\":0,\"airquality\":3,\"dusttimer\":7}"));
			assertTrue(statuses.contains(cleaner.uid() + "{\"basestatus\":16,\"airquality\":3,\"dusttimer\":7}"));
			assertTrue(statuses.contains(second.uid() + "{\"basestatus\":16,\"airquality\":1,\"dusttimer\":2}"));
		}
	}
}
