/*
 * Joins a Wi-Fi network and then runs a SmartLink configuration over it. startConfig asks
 * WiFiConnecter to connect. On success, the inner listener passes the joined network's SSID, BSSID
 * and the password to the shared SmartLinkAPI field, and SmartLinkAPI reports its results to
 * MyWifiInfoCallback.
 */
package com.obbetia.config.protocol.simpleconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.obbetia.config.protocol.ConfigInterface;
import com.obbetia.config.protocol.simpleconfig.wificonnector.WiFiConnecter;

import java.util.List;

public class Z_SimpleConfig implements ConfigInterface {

	private SmartLinkAPI smartLinkAPI;
	private WiFiConnecter wifiConnector;

	public Z_SimpleConfig(Context context) {
		this.wifiConnector = new WiFiConnecter(context);
		// The callback is fixed here, so every later StartConfig call reports through this
		// MyWifiInfoCallback instance.
		this.smartLinkAPI = new SmartLinkAPI(context, new MyWifiInfoCallback());
	}

	@Override
	public void startConfig(String ssid, String passwd, int ip) {
		// SmartLink configuration starts only from onSuccess, after this connection attempt
		// succeeds.
		this.wifiConnector.connect(ssid, passwd, new MyWifiConnectorListener());
	}

	@Override
	public void stopConfig() {

	}

	class MyWifiConnectorListener implements WiFiConnecter.WIFIConnectListener {

		@Override
		public void onStarted(String ssid) {

		}

		@Override
		public void onFinished(boolean ssidFound) {

		}

		@Override
		public void onSuccess(WifiInfo info, String passwd) {
			// Passes the SSID (without the quotes WifiInfo puts around it) and BSSID of the network
			// actually joined, plus the password from startConfig.
			smartLinkAPI.StartConfig(info.getSSID().replaceAll("^\"|\"$", ""), info.getBSSID(), passwd);
		}

		@Override
		public void onFailure() {

		}

		@Override
		public void onSsidUpdate(List<String> ssidList) {

		}

	}

	class MyWifiInfoCallback implements WifiInfoCallback {

		@Override
		public void onWifiConfigedSuccess(List<String> stationNames) {
			// Prints one line per reported station name; an empty list prints nothing.
			for (String string : stationNames) {
				System.out.println("MyWifiInfoCallback --> onWifiConfigedSuccess --> " + string);
			}
		}

		@Override
		public void onWifiConfigedFail() {

		}

	}

}
