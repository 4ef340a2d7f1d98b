/*
 * Puts a Wi-Fi connection step in front of SkyConfigImp. startConfig or toggle sets
 * isRunningConfig and calls WiFiConnecter.connect. Only the success callback starts multicast
 * sending, using the security type it reports; failure clears the flag and notifies the listener.
 * isRunningConfig is kept here, apart from the sender's own running state, and stopping only halts
 * the sender.
 */
package com.obbetia.skyconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.obbetia.Logger;
import com.obbetia.wificonnecter.WIFISSIDList;
import com.obbetia.wificonnecter.WIFISecurity;
import com.obbetia.wificonnecter.WiFiConnecter;

import java.util.List;

/**
 * see {@link SkyConfigAndroid} 
 * 
 */
public class SkyConfigAndroidImp implements SkyConfigAndroid {

	private SkyConfigAndroidListener listener;
	private boolean isRunningConfig = false;
	private WiFiConnecter connecter;
	private String ssid;
	private String passwd;
	private WIFISecurity security;
	private SkyConfigImp skyConfigImp;
	private final WIFISSIDList wifiSsidList;
	private WIFISSIDList.WIFISSIDListener ssidlistener = new WIFISSIDList.WIFISSIDListener() {

		@Override
		public void onSSIDListUpdate(List<String> ssidList) {
			if (listener != null) {
				listener.onSsidListUpdate(ssidList);
			}
		}
	};
	private WiFiConnecter.WIFIConnectListener connecterListener = new WiFiConnecter.WIFIConnectListener() {

		@Override
		public void onSuccess(WifiInfo info, WIFISecurity security) {
			if (listener != null) {
				listener.onConnectWifiSuccessStartConfig();
			}
			if (security == null) {
				Logger.e("security == null");
				return;
			}
			// The stored type is replaced only when it differs, so onSecurityUpdate fires on an
			// actual change, not on every connection.
			if (SkyConfigAndroidImp.this.security != security) {
				SkyConfigAndroidImp.this.security = security;
				if (listener != null) {
					listener.onSecurityUpdate(security);
				}
			}
			// Rechecked because stopConfig or toggle may have cleared the flag while the
			// connection was pending; in that case nothing is sent.
			if (isRunningConfig()) {
				try {
					skyConfigImp.startConfig(ssid, passwd, security);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onStarted(String ssid) {
		}

		@Override
		public void onFinished(boolean ssidFound) {
		}

		@Override
		public void onFailure() {
			isRunningConfig = false;
			if (listener != null) {
				listener.onConnectWifiFailureStopConfig();
			}
		}
	};

	public SkyConfigAndroidImp(Context context, SkyConfigAndroidListener listener) {
		this.listener = listener;
		connecter = new WiFiConnecter(context);
		skyConfigImp = new SkyConfigImp(context);
		wifiSsidList = new WIFISSIDList(context, ssidlistener);
		// Requests a refreshed SSID list at construction; updates reach the listener through
		// ssidlistener.
		wifiSsidList.getSsidList(true);
	}

	@Override
	public boolean startConfig(String ssid, String passwd, WIFISecurity security) throws Exception {
		boolean result = true;
		// A second start while running returns false and leaves the stored credentials as they
		// were.
		if (isRunningConfig) {
			result = false;
		} else {
			isRunningConfig = true;
			setConfigData(ssid, passwd, security);
			connecter.connect(ssid, passwd, connecterListener);
		}
		return result;
	}

	@Override
	public boolean stopConfig() {
		boolean result = false;
		if (isRunningConfig) {
			isRunningConfig = false;
			result = skyConfigImp.stopConfig();
		}
		return result;
	}

	@Override
	public boolean isRunningConfig() {
		return isRunningConfig;
	}

	@Override
	public boolean toggle() {
		boolean result = false;
		// Without credentials, toggle still stops the sender and clears the flag before throwing,
		// so the state ends up stopped.
		if (!isDataSet()) {
			isRunningConfig = false;
			skyConfigImp.stopConfig();
			throw new RuntimeException("should call setconfigData first");
		}
		if (isRunningConfig) {
			isRunningConfig = false;
			skyConfigImp.stopConfig();
		} else {
			isRunningConfig = true;
			connecter.connect(ssid, passwd, connecterListener);
			// True only when a start was requested; a stop returns false, and sending itself
			// begins later in onSuccess.
			result = true;
		}
		return result;
	}

	@Override
	public boolean isDataSet() {
		return (ssid != null && passwd != null);
	}

	@Override
	public void setConfigData(String ssid, String passwd, WIFISecurity security) throws Exception {
		this.ssid = ssid;
		this.passwd = passwd;
		this.security = security;
	}

	@Override
	public List<String> getSsidList(boolean refresh) {
		return wifiSsidList.getSsidList(refresh);
	}

}
