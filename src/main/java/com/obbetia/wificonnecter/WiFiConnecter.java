/*
 * Joins a named network step by step: it finds the SSID in the last scan, derives the security
 * from that result's capabilities, then builds, adds and enables a WifiConfiguration. It then
 * reports success at once or waits for a network-state broadcast. The listener gets onStarted
 * first, then onFinished with whether the SSID was found, and the attempt ends with onSuccess or
 * onFailure. While waiting, a broadcast receiver and a main-looper timeout race, and whichever
 * fires first removes the other.
 */
package com.obbetia.wificonnecter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.obbetia.config.protocol.simpleconfig.wificonnector.StringUtils;

import java.util.List;

/**
 * Joins a Wi-Fi network through WifiManager: finds the SSID in the last scan, adds and enables a
 * configuration for it, and reports once the box is connected to it (or fails after 30 s).
 */
public class WiFiConnecter {

	/**
	 * How long connect waits for a matching broadcast before giving up: 30 * 1000 = 30000 ms.
	 */
	private static final long CONNECT_TIMEOUT_MS = 30 * 1000;

	public interface WIFIConnectListener {
		public void onStarted(String ssid);

		public void onSuccess(WifiInfo info, WIFISecurity security);

		/**
		 * Tells whether the last scan found the SSID.
		 */
		public void onFinished(boolean ssidFound);

		public void onFailure();
	}

	private Context context;
	private WifiManager wifiManager;

	public WiFiConnecter(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * ssid is compared exactly with ScanResult.SSID, which carries no quotes, and passwd is not
	 * used for open networks. Callbacks that come after the wait run on the main thread.
	 */
	public void connect(final String ssid, String passwd, final WIFIConnectListener listener) {
		listener.onStarted(ssid);
		ScanResult network = null;
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// There is no break, so when several access points share the SSID the last one in
				// the list wins and supplies the capabilities.
				if (ssid.equals(result.SSID)) {
					network = result;
				}
			}
		}
		// This is called whether or not the SSID was found, so a missing SSID gives
		// onFinished(false) followed by onFailure.
		listener.onFinished(network != null);
		if (network == null) {
			listener.onFailure();
			return;
		}
		final WIFISecurity security = getSecurity(network.capabilities);
		WifiConfiguration config = new WifiConfiguration();
		// The SSID and the text keys below go through StringUtils.convertToQuotedString, because
		// WifiConfiguration takes text SSIDs and keys in double quotes.
		config.SSID = StringUtils.convertToQuotedString(ssid);
		if (security == WIFISecurity.OPEN) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (security == WIFISecurity.WEP) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = StringUtils.convertToQuotedString(passwd);
		} else {
			config.preSharedKey = StringUtils.convertToQuotedString(passwd);
		}
		int networkId = wifiManager.addNetwork(config);
		// addNetwork returns -1 when the configuration is rejected. enableNetwork(id, true) also
		// disables the other networks, so the device moves to this one.
		if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
			listener.onFailure();
			return;
		}
		// If the device is already on this network, no state-change broadcast would come, so
		// success is reported at once and nothing is registered.
		if (isConnectedTo(ssid)) {
			listener.onSuccess(wifiManager.getConnectionInfo(), security);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// NETWORK_STATE_CHANGED fires for every state change, including connections to
				// other networks, so both the connected flag and the current SSID are checked.
				if (info != null && info.isConnected() && isConnectedTo(ssid)) {
					// The receiver is unregistered and the pending timeout cleared before
					// reporting, so onFailure cannot follow a success.
					context.unregisterReceiver(this);
					handler.removeCallbacksAndMessages(null);
					listener.onSuccess(wifiManager.getConnectionInfo(), security);
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				context.unregisterReceiver(receiver);
				listener.onFailure();
			}
		}, CONNECT_TIMEOUT_MS);
		// The receiver is registered before reconnect is called, so a broadcast caused by the
		// reconnect cannot be missed.
		wifiManager.reconnect();
	}

	private boolean isConnectedTo(String ssid) {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Both names go through the same convertToQuotedString call, because getSSID may return
		// the name in double quotes while ssid is plain.
		return info != null && StringUtils.convertToQuotedString(ssid)
				.equals(StringUtils.convertToQuotedString(info.getSSID()));
	}

	/**
	 * From a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" gives WPA2.
	 */
	private static WIFISecurity getSecurity(String capabilities) {
		// WPA2 is tested before WPA because "[WPA2-PSK-CCMP]" also contains "WPA". A mixed
		// "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" also gives WPA2, and anything without WPA or WEP counts
		// as open.
		if (capabilities.contains("WPA2")) {
			return WIFISecurity.WPA2;
		} else if (capabilities.contains("WPA")) {
			return WIFISecurity.WPA;
		} else if (capabilities.contains("WEP")) {
			return WIFISecurity.WEP;
		}
		return WIFISecurity.OPEN;
	}
}
