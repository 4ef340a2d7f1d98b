// Stand-in for an EasyLink (MXChip) light waiting to be set up: it takes the settings the FTC_Service
// stand-in broadcasts, joins the network (a LanDevice) and posts its JSON to the phone's FTC port;
// or, by publish(), makes itself known over mDNS as _easylink._tcp.local. with its MAC in the text.
package com.obbetia.standin;

import com.mxchip.ftc_service.FTC_Service;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class EasyLinkDevice implements Closeable {

	/** Its MAC address, e.g. C8:93:46:00:00:01, which the app takes as UID. */
	public final String mac;
	public volatile String ssid;
	public volatile String password;
	public volatile LanDevice lan;

	private final byte[] uid;
	private DatagramSocket socket;
	private JmDNS jmdns;

	public EasyLinkDevice(byte[] uid) {
		this.uid = uid;
		StringBuilder b = new StringBuilder();
		for (byte x : uid)
			b.append(b.length() > 0 ? ":" : "").append(String.format("%02X", x));
		mac = b.toString();
	}

	/** Waits for the settings; then joins and posts its JSON to the phone. */
	public EasyLinkDevice awaitSettings() throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(FTC_Service.SETTINGS_PORT));
		Thread thread = new Thread(() -> {
			try {
				DatagramPacket packet = new DatagramPacket(new byte[512], 512);
				socket.receive(packet);
				String[] settings = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\0", -1);
				ssid = settings[0];
				password = settings[1];
				join();
				post(settings[2], json(mac, lan.ip));
			} catch (IOException e) {
				// closed
			}
		});
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** Joins the network: a light of model light_xiaoming (0x0502) on its own address. */
	public void join() throws IOException {
		lan = new LanDevice(uid, 0x05, 0x0502, 1);
	}

	/** The JSON an EasyLink device posts: its WLAN section holds its IP and MAC address. */
	public static String json(String mac, String ip) {
		return "{\"N\":\"EMW3162\",\"C\":[{\"N\":\"WLAN\",\"C\":[{\"N\":\"IP address\",\"C\":\"" + ip
				+ "\"},{\"N\":\"MAC address\",\"C\":\"" + mac + "\"}]}]}";
	}

	/** Posts the JSON to the phone's FTC port; returns the phone's answer. */
	public static String post(String phone, String json) throws IOException {
		try (Socket socket = new Socket(phone, FTC_Service.FTC_PORT)) {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			socket.getOutputStream().write(("POST / HTTP/1.1\r\nContent-Type: application/json\r\nContent-Length: "
					+ body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().write(body);
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;)
				answer.write(c);
			return answer.toString("UTF-8");
		}
	}

	/** Publishes _easylink._tcp.local. on its own address, the text starting with MAC=. */
	public void publish() throws IOException {
		jmdns = JmDNS.create(InetAddress.getByName(lan.ip), "EMW3162");
		jmdns.registerService(ServiceInfo.create("_easylink._tcp.local.", "EMW3162(" + mac.substring(9) + ")",
				FTC_Service.FTC_PORT, 0, 0, Collections.singletonMap("MAC", mac)));
	}

	@Override
	public void close() {
		if (socket != null)
			socket.close();
		try {
			if (jmdns != null)
				jmdns.close();
		} catch (IOException e) {
			// closing anyway
		}
		if (lan != null)
			lan.close();
	}
}
