// Stand-in for Realtek's SimpleConfig library (com.realtek.simpleconfiglib), which no registry serves.
// It sends nothing on the air, so no device ever reports as configured and the caller's timer fails it.
package com.realtek.simpleconfiglib;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;

public class SCLibrary {

	public static int TotalConfigTimeMs;
	public static int OldModeConfigTimeMs;
	public static byte ProfileSendRounds;
	public static int ProfileSendTimeIntervalMs;
	public static int PacketSendTimeIntervalMs;
	public static byte EachPacketSendCounts;

	/**
	 * Where the library would report its progress (message 0 when configured devices answer).
	 */
	public Handler TreadMsgHandler;

	private String defaultPin;

	public void rtk_sc_init() {
	}

	public void rtk_sc_reset() {
	}

	public void rtk_sc_start() {
	}

	public void rtk_sc_stop() {
	}

	public void rtk_sc_set_default_pin(String pin) {
		defaultPin = pin;
	}

	public String rtk_sc_get_default_pin() {
		return defaultPin;
	}

	public void rtk_sc_set_pin(String pin) {
	}

	public void rtk_sc_set_ssid(String ssid) {
	}

	public void rtk_sc_set_bssid(String bssid) {
	}

	public void rtk_sc_set_password(String password) {
	}

	public void rtk_sc_send_discover_packet(byte[] packet, String ip) {
	}

	public int rtk_sc_get_connected_sta_num() {
		return 0;
	}

	public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> infoList) {
	}
}
