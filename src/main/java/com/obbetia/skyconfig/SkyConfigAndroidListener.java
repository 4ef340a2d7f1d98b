/*
 * Callbacks from SkyConfigAndroidImp: SSID list updates, a changed security type after connecting,
 * and whether connecting succeeded and config starts, or failed and config stops.
 */
package com.obbetia.skyconfig;

import com.obbetia.wificonnecter.WIFISecurity;

import java.util.List;

/**
 * when call {@link SkyConfigAndroidImp}'s methods, this will callback when these events ocures. 
 * 
 */
public interface SkyConfigAndroidListener {


	public void onSsidListUpdate(List<String> ssidList);
	
	
	public void onSecurityUpdate(WIFISecurity security);

	/**
	 * give this callback for user to update UI. 
	 * 
	 */
	public void onConnectWifiSuccessStartConfig();

	
	public void onConnectWifiFailureStopConfig();

	
}
