/*
 * Adapts com.obbetia.wificonnecter.WiFiConnecter to a listener that receives the password instead
 * of the security type. connect forwards each event from the wrapped connecter to the caller's
 * listener as it arrives. The password captured from the call travels with the success event.
 */
package com.obbetia.config.protocol.simpleconfig.wificonnector;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.obbetia.wificonnecter.WIFISecurity;

import java.util.List;

/**
 * Joins a Wi-Fi network for SimpleConfig through com.obbetia.wificonnecter.WiFiConnecter, handing
 * the password on with the network joined.
 */
public class WiFiConnecter {

	public interface WIFIConnectListener {
		public void onStarted(String ssid);

		public void onFinished(boolean ssidFound);

		public void onSuccess(WifiInfo info, String passwd);

		public void onFailure();

		public void onSsidUpdate(List<String> ssidList);
	}

	/**
	 * The wrapped connecter, made once per instance with the given Context.
	 */
	private com.obbetia.wificonnecter.WiFiConnecter connecter;

	public WiFiConnecter(Context context) {
		this.connecter = new com.obbetia.wificonnecter.WiFiConnecter(context);
	}

	public void connect(String ssid, final String passwd, final WIFIConnectListener listener) {
		connecter.connect(ssid, passwd, new com.obbetia.wificonnecter.WiFiConnecter.WIFIConnectListener() {
			@Override
			public void onStarted(String ssid) {
				listener.onStarted(ssid);
			}

			@Override
			public void onSuccess(WifiInfo info, WIFISecurity security) {
				// The WIFISecurity result is dropped, and the password given to connect is passed
				// on with the WifiInfo.
				listener.onSuccess(info, passwd);
			}

			@Override
			public void onFinished(boolean ssidFound) {
				listener.onFinished(ssidFound);
			}

			@Override
			public void onFailure() {
				listener.onFailure();
			}
		});
	}
}
