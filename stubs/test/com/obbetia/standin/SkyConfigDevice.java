// Stand-in for a SkyConfig light waiting to be set up. Like the real one, which watches the air, it
// reads every packet on the loopback interface (a packet socket, through JNA), rebuilds the frame
// SkyConfig encodes in the multicast addresses and lengths, decrypts it and joins the network.
package com.obbetia.standin;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SkyConfigDevice implements Closeable {

	interface C extends Library {
		C LIBC = Native.load("c", C.class);

		int socket(int domain, int type, int protocol);

		int setsockopt(int fd, int level, int name, byte[] value, int length);

		long recv(int fd, byte[] buffer, long length, int flags);

		int close(int fd);
	}

	/** The key the device shares with the app. */
	private static final byte[] KEY = "YOUR_16_BYTE_KEY".getBytes(StandardCharsets.US_ASCII);

	public volatile String ssid;
	public volatile String password;
	public volatile int security = -1;
	public volatile LanDevice lan;

	private final byte[] uid;
	private final int fd;
	private volatile boolean closed;

	/** A light of model light_obbetia (0x0501). */
	public SkyConfigDevice(byte[] uid) throws IOException {
		this.uid = uid;
		// AF_PACKET, SOCK_DGRAM, ETH_P_IP in network order: IPv4 packets from their IP header on
		fd = C.LIBC.socket(17, 2, 0x0008);
		if (fd < 0)
			throw new IOException("no packet socket");
		// SO_RCVTIMEO of 200 ms, so close() ends the reading
		byte[] timeout = new byte[16];
		timeout[8] = (byte) 0x40;
		timeout[9] = 0x0D;
		timeout[10] = 0x03;
		C.LIBC.setsockopt(fd, 1, 20, timeout, 16);
		Thread thread = new Thread(() -> {
			try {
				listen();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				C.LIBC.close(fd);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 239.5.13.N (UDP port 1988) gives the frame's length N; 239.88.a.b with a UDP payload of 13 + k
	 * bytes gives the frame's bytes 2k and 2k + 1.
	 */
	private void listen() throws Exception {
		byte[] p = new byte[2048];
		Map<Integer, byte[]> pairs = new HashMap<Integer, byte[]>();
		int length = -1;
		while (!closed) {
			if (C.LIBC.recv(fd, p, p.length, 0) < 28 || (p[0] & 0xF0) != 0x40 || p[9] != 17 || (p[16] & 0xff) != 239)
				continue;
			int h = (p[0] & 15) * 4;
			if (((p[h + 2] & 0xff) << 8 | (p[h + 3] & 0xff)) != 1988)
				continue;
			int size = ((p[h + 4] & 0xff) << 8 | (p[h + 5] & 0xff)) - 8;
			if (p[17] == 5 && p[18] == 13)
				length = p[19] & 0xff;
			else if (p[17] == 88)
				pairs.put(size - 13, new byte[] { p[18], p[19] });
			byte[] frame = length > 0 ? frame(pairs, length) : null;
			if (frame != null) {
				if (join(frame))
					return;
				pairs.clear();
			}
		}
	}

	/** The frame once all its pairs have come, else null. */
	private static byte[] frame(Map<Integer, byte[]> pairs, int length) {
		byte[] frame = new byte[length + 1];
		for (int k = 0; 2 * k < length; k++) {
			if (!pairs.containsKey(k))
				return null;
			System.arraycopy(pairs.get(k), 0, frame, 2 * k, 2);
		}
		return Arrays.copyOf(frame, length);
	}

	/** Frame: 0x78, 0 len SSID, 1 len password, 2 security; AES/ECB, zero-padded. */
	private boolean join(byte[] frame) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] d = cipher.doFinal(frame);
		if (d[0] != 0x78 || d[1] != 0)
			return false;
		int i = 3 + d[2];
		ssid = new String(d, 3, d[2], StandardCharsets.UTF_8);
		password = new String(d, i + 2, d[i + 1], StandardCharsets.UTF_8);
		security = d[i + 3 + d[i + 1]];
		lan = new LanDevice(uid, 0x05, 0x0501, 1);
		lan.announce();
		return true;
	}

	@Override
	public void close() {
		closed = true;
		if (lan != null)
			lan.close();
	}
}
