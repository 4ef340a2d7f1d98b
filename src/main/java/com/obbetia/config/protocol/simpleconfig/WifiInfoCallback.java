/*
 * Receives a provisioning run's outcome: station names on success, or plain failure.
 */
package com.obbetia.config.protocol.simpleconfig;

import java.util.List;

public interface WifiInfoCallback {

	/**
	 * 配网成功
	 */
	public void onWifiConfigedSuccess( List<String> stationNames);
	/**
	 * 配网失败
	 */
	public void onWifiConfigedFail();
	
}
