// Stand-in for MXChip EasyLink's FTC_Service (com.mxchip.ftc_service), which no registry serves.
// It broadcasts the settings and serves FTC on the phone's address until a configured device has
// posted its JSON there (or until stopped).
package com.mxchip.ftc_service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class FTC_Service {

	/** Devices wait here for "ssid\0password\0phone address". */
	public static final int SETTINGS_PORT = 8002;
	/** The phone's FTC port, where the device posts its JSON over HTTP. */
	public static final int FTC_PORT = 8000;

	private ServerSocket server;
	private DatagramSocket sender;

	/**
	 * ip is the phone's address as WifiInfo gives it (first octet in the low byte).
	 */
	public void transmitSettings(String ssid, String password, int ip, final FTC_Listener listener) {
		stopTransmitting();
		String phone = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(phone, FTC_PORT));
			sender = new DatagramSocket();
			sender.setBroadcast(true);
		} catch (IOException e) {
			e.printStackTrace();
			stopTransmitting();
			return;
		}
		final byte[] settings = (ssid + "\0" + password + "\0" + phone).getBytes(StandardCharsets.UTF_8);
		final DatagramSocket s = sender;
		final ServerSocket ftc = server;
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						s.send(new DatagramPacket(settings, settings.length,
								InetAddress.getByName("255.255.255.255"), SETTINGS_PORT));
						Thread.sleep(500);
					}
				} catch (Exception e) {
					// stopped
				}
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket socket = ftc.accept();
					ftc.close();
					listener.onFTCfinished(socket, readBody(socket.getInputStream()));
				} catch (IOException e) {
					// stopped
				}
				s.close();
			}
		}).start();
	}

	public void stopTransmitting() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closing anyway
		}
		if (sender != null)
			sender.close();
	}

	/** The body of an HTTP request, by its Content-Length. */
	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int length = 0;
		for (int c; (c = in.read()) != -1;) {
			if (c != '\n') {
				head.write(c);
				continue;
			}
			String line = head.toString("UTF-8").trim();
			head.reset();
			if (line.isEmpty())
				break;
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		}
		byte[] body = new byte[length];
		for (int n = 0, r; n < length && (r = in.read(body, n, length - n)) > 0; n += r)
			;
		return new String(body, StandardCharsets.UTF_8);
	}
}
