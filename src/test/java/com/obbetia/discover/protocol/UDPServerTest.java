/*
 * Feeds raw datagrams to UDPServer.handleMessage and checks the Target it returns, or null when
 * the packet is dropped. An announcement starts 0xBE 0x02, followed by type-length-value fields.
 * In the cases shown, tag 1 carries the UID bytes, tags 2 and 3 carry two-byte type and model
 * codes, and tag 4 carries one protocol byte.
 */
package com.obbetia.discover.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obbetia.AppHost;
import com.obbetia.aidl.ISmart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * How a device's announcement (BE 02 with TLVs) is read, which packets are dropped, and what a
 * server does with a device it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class UDPServerTest {

	/**
	 * Takes ints so bytes above 0x7F need no casts, and sends the packet from a fixed local
	 * address and source port.
	 */
	private static Target parse(int... bytes) throws Exception {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		return new UDPServer().handleMessage(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.9"), 1990));
	}

	@Test
	public void announcementGivesUidTypeNameProtocolAndAddress() throws Exception {
		Target target = parse(0xBE, 2, 1, 3, 0xAA, 0x0B, 0xFF, 2, 2, 0, 3, 3, 2, 3, 1, 4, 1, 5);
		// The UID is the tag-1 bytes in upper-case hex.
		assertEquals("AA0BFF", target.getTargetUID());
		assertEquals("airpurifier", target.getTargetType());
		assertEquals("创维空气净化器", target.getTargetName());
		assertEquals(5, target.getTargetProtocol());
		assertEquals("127.0.0.9", target.getTargetIP());
		// The IP comes from the packet's sender, but the port is 1998 rather than the packet's
		// source port.
		assertEquals(1998, target.getTargetPort());

		// Unknown type and model codes give fallback strings, not null. A missing UID does not
		// drop the packet.
		target = parse(0xBE, 2, 2, 2, 0, 7, 3, 2, 9, 9);
		assertEquals("未知类型", target.getTargetType());
		assertEquals("未知设备", target.getTargetName());
	}

	@Test
	public void otherOrMalformedPacketsAreDropped() throws Exception {
		// Dropped, in order: a wrong first byte, a second byte other than 2, a length running past
		// the end, a tag with no length, type and model given one byte, a zero-length protocol
		// field, and an unknown tag.
		assertNull(parse(0xBF, 2, 4, 1, 1));
		assertNull(parse(0xBE, 1));
		assertNull(parse(0xBE, 3));
		assertNull(parse(0xBE, 2, 1, 6, 0xAA, 0xBB));
		assertNull(parse(0xBE, 2, 4));
		assertNull(parse(0xBE, 2, 2, 1, 5));
		assertNull(parse(0xBE, 2, 3, 1, 5));
		assertNull(parse(0xBE, 2, 4, 0));
		assertNull(parse(0xBE, 2, 9, 1, 1));
	}

	@Test
	public void announcementBeforeTheCallbackIsSetStillAddsTheDevice() throws Exception {
		ISmart smart = AppHost.bindService();
		UDPServer server = new UDPServer();
		// Only a context is set, no callback, and addAndConnect must still store the device so the
		// bound service finds it by UID.
		server.context = RuntimeEnvironment.getApplication();
		server.addAndConnect(parse(0xBE, 2, 1, 3, 0xAA, 0x0B, 0x33, 2, 2, 0, 3, 3, 2, 3, 1, 4, 1, 0));
		assertNotNull(smart.getDeviceWithDeviceUID("AA0B33"));
	}
}
