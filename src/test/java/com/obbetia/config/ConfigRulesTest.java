package com.obbetia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.config.protocol.ConfigCallback;
import com.obbetia.config.protocol.easylink.EasyLink;
import com.obbetia.config.protocol.simpleconfig.Z_SimpleConfig;
import com.obbetia.config.protocol.skyconfig.Z_SkyConfig;
import com.obbetia.standin.EasyLinkDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Which protocol sets a model up, and how EasyLink reads what a device tells. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

	/**
	 * Bound afresh before each test; the mDNS test looks the new device up through it.
	 */
	private ISmart smart;

	@Before
	public void setUp() throws Exception {
		smart = AppHost.bindService();
		AppHost.joinWifi("Home");
	}

	@Test
	public void protocolFollowsTypeAndModel() throws Exception {
		ConfigManager manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
		// configInterface is private, so it is opened by reflection, and the test depends on that
		// exact field name.
		Field chosen = ConfigManager.class.getDeclaredField("configInterface");
		chosen.setAccessible(true);
		String[][] cases = { { "light", "light_xiaoming" }, { "light", "light_obbetia" },
				{ "airconditioner", "airconditioner_obbetia" }, { "airpurifier", "airpurifier_obbetia" } };
		Class<?>[] protocols = { EasyLink.class, Z_SkyConfig.class, Z_SimpleConfig.class, Z_SimpleConfig.class };
		// cases and protocols are paired by index: the model in case i must be set up by
		// protocols[i], for example light_obbetia by Z_SkyConfig.
		for (int i = 0; i < cases.length; i++) {
			// a network the scan did not find, so no setup goes on the air past the choice
			manager.startConfig("Elsewhere", "pw", cases[i][0], cases[i][1]);
			// The protocol is read right after startConfig and before stopConfig.
			assertEquals(protocols[i], chosen.get(manager).getClass());
			manager.stopConfig();
		}
		// the one EasyLink, whose mDNS listener runs from the start, sets up every such light
		manager.startConfig("Elsewhere", "pw", "light", "light_xiaoming");
		Object easyLink = chosen.get(manager);
		manager.startConfig("Elsewhere", "pw", "light", "light_xiaoming");
		// assertSame checks identity: a second start for the same model must keep the same
		// EasyLink instance, not make another.
		assertSame(easyLink, chosen.get(manager));
		manager.stopConfig();
	}

	@Test
	public void easyLinkTakesIpAndMacFromTheDevicesJson() throws Exception {
		// A CopyOnWriteArrayList, because the callback may add from another thread while the test
		// thread polls the list.
		final List<Device> configured = new CopyOnWriteArrayList<Device>();
		EasyLink easyLink = new EasyLink(RuntimeEnvironment.getApplication(), new ConfigCallback() {
			public void onConfigFinished(Device device) {
				configured.add(device);
			}

			public void onConfigFailed() {
			}
		});
		// A well-formed report that holds an IP address but no MAC.
		String noMac = "{\"C\":[{\"N\":\"WLAN\",\"C\":[{\"N\":\"IP address\",\"C\":\"127.0.0.9\"}]}]}";
		// Three reports go in order: an IP without a MAC, text that is not JSON, and a full
		// report. Each gets a 200 answer, yet only the last may yield a device.
		for (String json : new String[] { noMac, "not json", EasyLinkDevice.json("C8:93:46:00:00:09", "127.0.0.9") }) {
			// Setup is restarted before each post, so every report meets a running setup.
			easyLink.startConfig("Elsewhere", "pw", 0x0100007F);
			assertTrue(EasyLinkDevice.post("127.0.0.1", json).startsWith("HTTP/1.1 200 OK"));
		}
		AppHost.waitFor(() -> !configured.isEmpty());
		// Exactly one device shows that the first two reports produced no callback.
		assertEquals(1, configured.size());
		Device device = configured.get(0);
		assertEquals("C8:93:46:00:00:09", device.getDeviceUID());
		assertEquals("127.0.0.9", device.getDeviceIP());
		assertEquals("light", device.getDeviceType());
		assertEquals("light_xiaoming", device.getDeviceName());
		assertEquals(1998, device.getDevicePort());
	}

	@Test
	public void easyLinkTakesTheMacFromTheMdnsText() throws Exception {
		// Built only so that it listens; the callback is null because the device is looked for in
		// the service, not in a callback.
		new EasyLink(RuntimeEnvironment.getApplication(), null);
		try (EasyLinkDevice device = new EasyLinkDevice(new byte[] { (byte) 0xC8, (byte) 0x93, 0x46, 0, 0, 0x0A })) {
			device.join();
			device.publish();
			// Polls the service for the MAC published over mDNS, written with colons, as the
			// device UID.
			AppHost.waitFor(() -> smart.getDeviceWithDeviceUID("C8:93:46:00:00:0A") != null);
			assertEquals(device.lan.ip, smart.getDeviceWithDeviceUID("C8:93:46:00:00:0A").getDeviceIP());
		}
	}
}
