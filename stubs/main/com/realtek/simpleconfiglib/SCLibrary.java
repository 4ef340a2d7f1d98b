// Stand-in for Realtek's SimpleConfig library (com.realtek.simpleconfiglib), which no registry serves.
// It broadcasts the profile to the devices' UDP port and reports the devices that acknowledge it.
package com.realtek.simpleconfiglib;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCLibrary {

	/**
	 * Where unconfigured devices wait for the profile (0x01 then "ssid\0bssid\0password") and
	 * configured ones for the discover packet (0x00 ...). Both answer with their MAC address.
	 */
	public static final int DEVICE_PORT = 8864;

	public static int TotalConfigTimeMs;
	/**
	 * OldModeConfigTimeMs, ProfileSendRounds, PacketSendTimeIntervalMs and EachPacketSendCounts
	 * are never read in this stub; only TotalConfigTimeMs and ProfileSendTimeIntervalMs shape its
	 * sending, whereas Realtek's library uses all of them.
	 */
	public static int OldModeConfigTimeMs;
	public static byte ProfileSendRounds;
	public static int ProfileSendTimeIntervalMs;
	public static int PacketSendTimeIntervalMs;
	public static byte EachPacketSendCounts;

	/**
	 * Told 0 when the first device has acknowledged the profile.
	 */
	public Handler TreadMsgHandler;

	private String defaultPin;
	private String ssid;
	private String bssid;
	private String password;
	private DatagramSocket socket;
	private final List<HashMap<String, Object>> stations = new ArrayList<HashMap<String, Object>>();

	public void rtk_sc_init() {
	}

	public void rtk_sc_reset() {
		synchronized (stations) {
			stations.clear();
		}
	}

	/**
	 * Sends the profile every ProfileSendTimeIntervalMs until a device answers; takes answers until
	 * TotalConfigTimeMs has passed or rtk_sc_stop.
	 */
	public void rtk_sc_start() {
		final DatagramSocket s;
		try {
			s = new DatagramSocket();
			s.setBroadcast(true);
			s.setSoTimeout(Math.max(ProfileSendTimeIntervalMs, 100));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		socket = s;
		final byte[] profile = ("\1" + ssid + "\0" + (bssid == null ? "" : bssid) + "\0" + password)
				.getBytes(StandardCharsets.UTF_8);
		new Thread(new Runnable() {
			public void run() {
				long end = System.currentTimeMillis() + TotalConfigTimeMs;
				DatagramPacket answer = new DatagramPacket(new byte[64], 64);
				try {
					while (System.currentTimeMillis() < end) {
						if (rtk_sc_get_connected_sta_num() == 0)
							send(s, profile, "255.255.255.255");
						try {
							s.receive(answer);
						} catch (SocketTimeoutException e) {
							continue;
						}
						HashMap<String, Object> station = new HashMap<String, Object>();
						station.put("MAC", new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
						boolean first;
						synchronized (stations) {
							first = stations.isEmpty();
							if (!stations.contains(station))
								stations.add(station);
						}
						if (first)
							TreadMsgHandler.sendMessage(Message.obtain(null, 0));
					}
				} catch (IOException e) {
					// stopped
				}
				s.close();
			}
		}).start();
	}

	public void rtk_sc_stop() {
		if (socket != null)
			socket.close();
	}

	public void rtk_sc_set_default_pin(String pin) {
		defaultPin = pin;
	}

	public String rtk_sc_get_default_pin() {
		return defaultPin;
	}

	/**
	 * The pin is dropped in this stub and the profile goes out as plain text, whereas Realtek's
	 * SimpleConfig uses the PIN to encrypt the profile it sends.
	 */
	public void rtk_sc_set_pin(String pin) {
	}

	public void rtk_sc_set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void rtk_sc_set_bssid(String bssid) {
		this.bssid = bssid;
	}

	public void rtk_sc_set_password(String password) {
		this.password = password;
	}

	/**
	 * Sends one discover packet, then waits 100 ms, as the caller sends them in a loop.
	 */
	public void rtk_sc_send_discover_packet(byte[] packet, String ip) {
		try {
			send(socket, packet, ip);
			Thread.sleep(100);
		} catch (Exception e) {
			// not started or stopped
		}
	}

	public int rtk_sc_get_connected_sta_num() {
		synchronized (stations) {
			return stations.size();
		}
	}

	public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> infoList) {
		synchronized (stations) {
			infoList.addAll(stations);
		}
	}

	private static void send(DatagramSocket s, byte[] data, String ip) throws IOException {
		s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), DEVICE_PORT));
	}
}
