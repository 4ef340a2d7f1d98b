/*
 * Collects the distinct non-empty SSIDs from WifiManager's current scan results, pushes them to
 * the listener given at construction and also returns them. With refresh, a new scan is requested
 * first, but startScan only asks for one, so this call still reads the results already held and
 * fresh ones appear on a later call.
 */
package com.obbetia.wificonnecter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSIDs that the last Wi-Fi scan found.
 */
public class WIFISSIDList {

	/**
	 * Gets every list that getSsidList builds, and gets it before the method returns.
	 */
	public interface WIFISSIDListener {
		public void onSSIDListUpdate(List<String> ssidList);
	}

	private WifiManager wifiManager;
	private WIFISSIDListener listener;

	public WIFISSIDList(Context context, WIFISSIDListener listener) {
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.listener = listener;
	}

	/**
	 * Each SSID once, in scan order; refresh also starts a new scan. The listener gets the same list.
	 */
	public List<String> getSsidList(boolean refresh) {
		if (refresh) {
			wifiManager.startScan();
		}
		List<String> ssidList = new ArrayList<String>();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// The contains check keeps the first occurrence, so a network seen through several
				// access points is listed once; for example, scan results A, B, A give [A, B].
				if (!TextUtils.isEmpty(result.SSID) && !ssidList.contains(result.SSID)) {
					ssidList.add(result.SSID);
				}
			}
		}
		listener.onSSIDListUpdate(ssidList);
		return ssidList;
	}
}
