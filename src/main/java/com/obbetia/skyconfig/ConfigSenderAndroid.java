/*
 * Adds an Android Wi-Fi multicast lock to the multicast sender. The lock is acquired on the
 * sending thread after the base init and released after the send loop ends.
 */
package com.obbetia.skyconfig;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * See {@link ConfigSenderImp}.
 */
public class ConfigSenderAndroid extends ConfigSenderImp {

	private final WifiManager.MulticastLock multicastLock;

	ConfigSenderAndroid(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		multicastLock = manager.createMulticastLock("multicast.test");
	}

	@Override
	protected void init() {
		super.init();
		multicastLock.acquire();
	};

	@Override
	protected void release() {
		super.release();
		multicastLock.release();
	};

}
