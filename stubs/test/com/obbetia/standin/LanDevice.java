// Stand-in for a smart device on the network (light, air conditioner, air cleaner): it answers the
// service's search, announces itself and serves TCP port 1998 on a loopback address of its own;
// a protocol 4 device also takes commands from the MQTT broker (nodes/<UID>/cmd, answers on /status).
package com.obbetia.standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class LanDevice implements Closeable {

	private static final String GROUP = "239.253.0.1";
	private static final String BROADCAST = "255.255.255.255";
	private static int lastHost = 1;

	/** Own loopback address: 127.0.0.2 for the first device, then .3, ... */
	public final String ip;
	/** What the service sent over TCP, one entry per read. */
	public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

	private final byte[] uid;
	private final short type;
	private final short nameId;
	private final byte protocol;
	private final ServerSocket server;
	private final DatagramSocket sender;
	private final MulticastSocket multicastSearch;
	private final DatagramSocket broadcastSearch;
	private volatile Socket link;
	private MqttClient mqtt;

	/** type and nameId are the TARGET_TYPE and TARGET_NAME ids, protocol 1 for TCP. */
	public LanDevice(byte[] uid, int type, int nameId, int protocol) throws IOException {
		synchronized (LanDevice.class) {
			ip = "127.0.0." + (++lastHost);
		}
		this.uid = uid;
		this.type = (short) type;
		this.nameId = (short) nameId;
		this.protocol = (byte) protocol;
		InetAddress self = InetAddress.getByName(ip);
		server = new ServerSocket(1998, 5, self);
		sender = new DatagramSocket(new InetSocketAddress(self, 0));
		sender.setBroadcast(true);
		multicastSearch = new MulticastSocket(1993);
		multicastSearch.joinGroup(InetAddress.getByName(GROUP));
		broadcastSearch = new DatagramSocket(null);
		broadcastSearch.setReuseAddress(true);
		broadcastSearch.bind(new InetSocketAddress(1995));
		start(() -> answerSearch(multicastSearch, GROUP, 1990));
		start(() -> answerSearch(broadcastSearch, BROADCAST, 1992));
		start(this::serve);
	}

	/** The announcement: BE 02, then the TLVs 1 UID, 2 type, 3 name id, 4 protocol. */
	public byte[] announcement() {
		byte[] message = new byte[uid.length + 15];
		message[0] = (byte) 0xBE;
		message[1] = 0x02;
		message[2] = 1;
		message[3] = (byte) uid.length;
		System.arraycopy(uid, 0, message, 4, uid.length);
		int i = 4 + uid.length;
		byte[] rest = { 2, 2, (byte) (type >> 8), (byte) type, 3, 2, (byte) (nameId >> 8), (byte) nameId, 4, 1, protocol };
		System.arraycopy(rest, 0, message, i, rest.length);
		return message;
	}

	/** Announces itself by multicast (port 1990) and by broadcast (port 1992); protocol 4 first joins the broker. */
	public void announce() throws IOException {
		if (protocol == 4 && mqtt == null)
			subscribe();
		send(GROUP, 1990);
		send(BROADCAST, 1992);
	}

	/** The UID as the service names the device: its bytes in upper-case hex. */
	public String uid() {
		String text = "";
		for (byte b : uid)
			text += String.format("%02X", b);
		return text;
	}

	public boolean isConnected() {
		return link != null && !link.isClosed();
	}

	/** Sends data to the service over the TCP link. */
	public void send(byte[] data) throws IOException {
		OutputStream out = link.getOutputStream();
		out.write(data);
		out.flush();
	}

	/** What the device answers to bytes received over TCP; null for no answer. Devices override it. */
	protected byte[] answer(byte[] data) {
		return null;
	}

	/** The status a protocol 4 device publishes on joining the broker; null for none. */
	protected byte[] status() {
		return null;
	}

	/**
	 * Joins the broker at mqtt.broker.example:1883, publishes its status and answers each command
	 * there. Status is retained, so a subscriber that joins later still gets the last one.
	 */
	private void subscribe() throws IOException {
		String topic = "nodes/" + uid();
		final String status = topic + "/status";
		try {
			mqtt = new MqttClient("tcp://mqtt.broker.example:1883", "device-" + ip, new MemoryPersistence());
			mqtt.connect();
			mqtt.subscribe(topic + "/cmd", 1, (t, message) -> {
				received.add(message.getPayload());
				byte[] reply = answer(message.getPayload());
				if (reply != null)
					mqtt.publish(status, reply, 1, true);
			});
			if (status() != null)
				mqtt.publish(status, status(), 1, true);
		} catch (MqttException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() {
		try {
			if (mqtt != null) {
				mqtt.disconnect();
				mqtt.close();
			}
		} catch (MqttException e) {
			// closing anyway
		}
		for (Closeable c : new Closeable[] { server, sender, multicastSearch, broadcastSearch, link }) {
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private void send(String host, int port) throws IOException {
		byte[] message = announcement();
		sender.send(new DatagramPacket(message, message.length, InetAddress.getByName(host), port));
	}

	private void answerSearch(DatagramSocket socket, String host, int port) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		while (true) {
			socket.receive(packet);
			byte[] data = packet.getData();
			if (packet.getLength() >= 2 && data[0] == (byte) 0xBE && data[1] == 0x01) {
				send(host, port);
			}
		}
	}

	private void serve() throws IOException {
		while (true) {
			Socket socket = server.accept();
			link = socket;
			start(() -> read(socket));
		}
	}

	private void read(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			byte[] data = Arrays.copyOf(buffer, count);
			received.add(data);
			byte[] reply = answer(data);
			if (reply != null) {
				send(reply);
			}
		}
	}

	private interface Loop {
		void run() throws IOException;
	}

	/** Runs the loop on a daemon thread until its socket is closed. */
	private static void start(Loop loop) {
		Thread thread = new Thread(() -> {
			try {
				loop.run();
			} catch (IOException e) {
				// socket closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
