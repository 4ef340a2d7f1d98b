// Stand-in for a SimpleConfig (Realtek) device waiting to be set up: it takes the profile the SCLibrary
// stand-in broadcasts, joins the network (a LanDevice), acknowledges with its MAC and announces itself.
package com.obbetia.standin;

import com.realtek.simpleconfiglib.SCLibrary;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SimpleConfigDevice implements Closeable {

	/** The network the profile named, once received. */
	public volatile String ssid;
	public volatile String password;
	/** The device on the network, once joined. */
	public volatile LanDevice lan;

	private final byte[] uid;
	private final int type;
	private final int nameId;
	private final DatagramSocket socket;

	public SimpleConfigDevice(byte[] uid, int type, int nameId) throws IOException {
		this.uid = uid;
		this.type = type;
		this.nameId = nameId;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(SCLibrary.DEVICE_PORT));
		Thread thread = new Thread(() -> {
			try {
				listen();
			} catch (IOException e) {
				// closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void listen() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		while (true) {
			socket.receive(packet);
			byte[] data = packet.getData();
			if (data[0] == 1 && lan == null) {
				String[] profile = new String(data, 1, packet.getLength() - 1, StandardCharsets.UTF_8).split("\0", -1);
				ssid = profile[0];
				password = profile[2];
				lan = new LanDevice(uid, type, nameId, 1);
			}
			if (lan != null) {
				byte[] ack = lan.uid().getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
				if (data[0] == 1)
					lan.announce();
			}
		}
	}

	@Override
	public void close() {
		socket.close();
		if (lan != null)
			lan.close();
	}
}
