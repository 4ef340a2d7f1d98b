/*
 * Exercises SmartService through the ISmart binder from AppHost. It covers the device-type
 * catalogue, the stored device list and its broadcasts, discovery and connection of a simulated
 * LanDevice, and data both ways. It also drives the TCP and MQTT transmit clients directly, and
 * checks light colour frames and light cue files. Broadcasts are captured with AppHost.record
 * under one action prefix, and asynchronous results are polled with AppHost.waitFor. Any LanDevice
 * a test opens is closed after it, so its link does not carry into the next test.
 */
package com.obbetia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.aidl.ISmartCallback;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.standin.LanDevice;
import com.obbetia.transmit.protocol.TransmitClientCallback;
import com.obbetia.transmit.protocol.TransmitClientInterface;
import com.obbetia.transmit.protocol.mqtt.MQTTClient;
import com.obbetia.transmit.protocol.socket.TCPSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The service's jobs through the ISmart calls. The service and its database live for the whole
 * JVM, so each test uses UIDs of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartServiceTest {
	/**
	 * Prefix of the service's broadcast actions; each test appends the event name.
	 */
	private static final String BROADCAST = "com.obbetia.smartsdk.broadcast.";

	private ISmart smart;
	/**
	 * Set only by tests that simulate a device; tearDown closes it whether the test passed or
	 * failed.
	 */
	private LanDevice lanDevice;

	@Before
	public void setUp() {
		smart = AppHost.bindService();
	}

	@After
	public void tearDown() {
		if (lanDevice != null)
			lanDevice.close();
	}

	@Test
	public void catalogueGivesTypesAndTheirModels() throws Exception {
		// The lists are compared in order, so the catalogue's order is part of the contract.
		assertEquals(Arrays.asList("airconditioner", "airpurifier", "light", "camera", "health", "socket"),
				smart.getAllDeviceType());
		assertEquals(Arrays.asList("light_obbetia", "light_xiaoming"), smart.getAllDeviceNameWithType("light"));
		assertEquals(Arrays.asList("airconditioner_obbetia"), smart.getAllDeviceNameWithType("airconditioner"));
	}

	@Test
	public void deviceListIsKeptAndBroadcast() throws Exception {
		// The recording list is filled from another thread, so its size is waited on rather than
		// read once.
		List<Intent> changed = AppHost.record(BROADCAST + "devicelist_changed");
		assertTrue(smart.addDevice("LIST-1", "airpurifier", "airpurifier_obbetia"));
		AppHost.waitFor(() -> changed.size() == 1);
		// The broadcast carries the whole list as parcelables, and the new UID must appear in it
		// with its model.
		assertEquals("airpurifier_obbetia", find(changed.get(0).<Device>getParcelableArrayListExtra("deviceList"), "LIST-1").getDeviceName());

		Device device = smart.getDeviceWithDeviceUID("LIST-1");
		device.setDeviceName("air cleaner");
		device.setStatusEnable(!device.isStatusEnable());
		// addDeviceToList with an existing UID replaces that entry: name and status change, the
		// UID still appears once, and a second broadcast is sent.
		assertTrue(smart.addDeviceToList(device));
		AppHost.waitFor(() -> changed.size() == 2);
		assertEquals("air cleaner", find(smart.getDevicesList(), "LIST-1").getDeviceName());
		assertEquals(device.isStatusEnable(), find(smart.getDevicesList(), "LIST-1").isStatusEnable());
		assertEquals(1, count(smart.getDevicesList(), "LIST-1"));

		// Deleting removes the device from both the list and the lookup; deleting it again returns
		// false.
		assertTrue(smart.deleteDevice(device));
		assertEquals(0, count(smart.getDevicesList(), "LIST-1"));
		assertNull(smart.getDeviceWithDeviceUID("LIST-1"));
		assertFalse(smart.deleteDevice(device));
	}

	@Test
	public void searchedDeviceIsAddedAndConnected() throws Exception {
		List<Boolean> results = new CopyOnWriteArrayList<Boolean>();
		// connectedResult can arrive on another thread, hence the copy-on-write list.
		ISmartCallback callback = new ISmartCallback.Stub() {
			@Override
			public void connectedResult(boolean status) {
				results.add(status);
			}
		};
		smart.registerCallback(callback);
		// A simulated device on the LAN; its UID is its six bytes in upper-case hex.
		lanDevice = new LanDevice(new byte[] { 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x01 }, 0x05, 0x0501, 1);
		// After search, the device must be added and come online, and the device side must see the
		// link open.
		smart.search();
		AppHost.waitFor(() -> smart.getDeviceWithDeviceUID("0A0B0C0D0E01") != null
				&& smart.getDeviceWithDeviceUID("0A0B0C0D0E01").isStatusOnline());
		assertTrue(lanDevice.isConnected());
		Device device = smart.getDeviceWithDeviceUID("0A0B0C0D0E01");
		// Type and name come from the announced codes, and the port is 1998.
		assertEquals("light", device.getDeviceType());
		assertEquals(TARGET_NAME.LIGHT_OBBETIA.getDisplayName(), device.getDeviceName());
		assertEquals(1, device.getDeviceProtocol());
		assertEquals(lanDevice.ip, device.getDeviceIP());
		assertEquals(1998, device.getDevicePort());
		// The registered callback must hear at least one successful connection before it is
		// removed.
		AppHost.waitFor(() -> results.contains(true));
		smart.unregisterCallback(callback);
	}

	@Test
	public void dataGoesToTheDeviceAndBack() throws Exception {
		List<Intent> received = AppHost.record(BROADCAST + "transmit_receive_data");
		lanDevice = new LanDevice(new byte[] { 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x02 }, 0x05, 0x0501, 1);
		// Here the device announces itself without a search.
		lanDevice.announce();
		AppHost.waitFor(() -> smart.getDeviceWithDeviceUID("0A0B0C0D0E02") != null
				&& smart.getDeviceWithDeviceUID("0A0B0C0D0E02").isStatusOnline());
		Device device = smart.getDeviceWithDeviceUID("0A0B0C0D0E02");

		// Raw bytes reach the device unchanged.
		smart.sendData(device, new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, lanDevice.received.poll(10, TimeUnit.SECONDS));
		// sendLightData takes no device, yet the frame reaches this light; the colour #FF0000
		// appears as bytes FF 00 00 at positions 4–6.
		smart.sendLightData("#FF0000");
		assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 5, -1, 0, 0, 0, 2, 0x57 },
				lanDevice.received.poll(10, TimeUnit.SECONDS));

		// Bytes from the device come back as a broadcast naming its UID and carrying the same
		// bytes.
		lanDevice.send(new byte[] { (byte) 0xAE, 0, 2, 9 });
		AppHost.waitFor(() -> !received.isEmpty());
		assertEquals("0A0B0C0D0E02", received.get(0).getStringExtra("deviceUID"));
		assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 9 }, received.get(0).getByteArrayExtra("byteArray"));

		// the device closes the link: the service has it offline
		lanDevice.close();
		AppHost.waitFor(() -> !smart.getDeviceWithDeviceUID("0A0B0C0D0E02").isStatusOnline());
	}

	@Test
	public void tcpLinkStartsOnceAndAgainAfterStop() throws Exception {
		// Port 0 lets the system choose a free port on the loopback address.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			TCPSocketClient client = new TCPSocketClient("TCP-1", "127.0.0.1", server.getLocalPort(), recorder(new ArrayList<Boolean>()));
			client.start();
			// A second start while the first link is open must not open another connection.
			client.start();
			Socket first = server.accept();
			// Half a second with no second connection is taken as proof there is only one.
			server.setSoTimeout(500);
			try {
				server.accept();
				fail("a second link was opened");
			} catch (SocketTimeoutException e) {
				// one link
			}
			// waitFor takes the client's isConnected as its condition.
			AppHost.waitFor(client::isConnected);

			// After stop, start must open a fresh connection.
			client.stop();
			client.start();
			server.setSoTimeout(5000);
			Socket second = server.accept();
			// Gives the client time to finish connecting before it is checked and used.
			Thread.sleep(300);
			assertTrue(client.isConnected());
			client.sendData(new byte[] { 7 });
			assertEquals(7, second.getInputStream().read());
			first.setSoTimeout(5000);
			// The old socket reads end of stream, which shows stop closed it.
			assertEquals(-1, first.getInputStream().read());
			client.stop();
		}
	}

	@Test
	public void mqttLinkReportsAnUnreachableBroker() throws Exception {
		List<Boolean> reports = new CopyOnWriteArrayList<Boolean>();
		// The broker address is a static field. It is swapped by reflection for a port with
		// nothing listening, then restored in finally so later tests see the real one.
		Field broker = MQTTClient.class.getDeclaredField("broker");
		broker.setAccessible(true);
		Object address = broker.get(null);
		broker.set(null, "tcp://127.0.0.1:1");
		MQTTClient client = new MQTTClient(RuntimeEnvironment.getApplication(), "MQTT-1", recorder(reports));
		try {
			client.start();
		} finally {
			broker.set(null, address);
		}
		// Checked right after start returns, with no wait: exactly one failed report.
		assertEquals(Arrays.asList(false), reports);
		client.stop();
	}

	/**
	 * Records only connection outcomes; the other events are ignored.
	 */
	private static TransmitClientCallback recorder(final List<Boolean> reports) {
		return new TransmitClientCallback() {
			public void onConnectedSucessed(TransmitClientInterface client, boolean status) {
				reports.add(status);
			}

			public void onReceiveMsg(TransmitClientInterface client, byte[] msg) {
			}

			public void onSendDataFailed() {
			}

			public void onSendDataSuccessed() {
			}

			public void onBeatHeartChecked(TransmitClientInterface client) {
			}
		};
	}

	@Test
	public void lightColourControlDataFollowsTheModel() throws Exception {
		// For light_obbetia, the four arguments land in bytes 4–7 of a ten-byte frame.
		assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 5, 1, 2, 3, 4, 1, (byte) 0xAF },
				smart.getLightColorControlData(new Device("C-1", "light", "light_obbetia"), (byte) 1, (byte) 2, (byte) 3, (byte) 4));
		// The other light model gives a 21-byte frame with 0x10 in byte 3, the same four
		// arguments, and 0xBC as its last byte.
		byte[] xiaoming = smart.getLightColorControlData(new Device("C-2", "light", TARGET_NAME.LIGHT_XIAOMING.getDisplayName()),
				(byte) 1, (byte) 2, (byte) 3, (byte) 4);
		assertEquals(21, xiaoming.length);
		assertArrayEquals(new byte[] { (byte) 0xAE, 0, 2, 0x10, 1, 2, 3, 4, 1 }, Arrays.copyOf(xiaoming, 9));
		assertEquals((byte) 0xBC, xiaoming[20]);
		// Devices that are not lights get null.
		assertNull(smart.getLightColorControlData(new Device("C-3", "airpurifier", "airpurifier_obbetia"),
				(byte) 1, (byte) 2, (byte) 3, (byte) 4));
	}

	@Test
	public void lightTagReadsTheCueFileOnUsbStorage() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "clip.json");
		// Cue times written as h:mm:ss:ms come back in milliseconds: 0:01:02:500 is 60000 + 2000 +
		// 500 = 62500.
		Files.write(file.toPath(), "[{\"time\":\"0:01:02:500\",\"value\":\"#FF0000\"}]".getBytes("UTF-8"));
		assertEquals("[{\"time\":62500,\"value\":\"#FF0000\"}]", smart.getLightTag("clip.json"));
		// A missing file gives null.
		assertNull(smart.getLightTag("none.json"));
	}

	/**
	 * Returns the first device with the UID, or null.
	 */
	private static Device find(List<Device> list, String uid) {
		for (Device device : list) {
			if (uid.equals(device.getDeviceUID()))
				return device;
		}
		return null;
	}

	/**
	 * Counts every entry with the UID, so duplicates would show.
	 */
	private static int count(List<Device> list, String uid) {
		int n = 0;
		for (Device device : list) {
			if (uid.equals(device.getDeviceUID()))
				n++;
		}
		return n;
	}
}
