package com.obbetia.skyconfig;

import com.obbetia.wificonnecter.WIFISecurity;

/**
 * provides a simple interface to config a device. use
 * "startConfig(String ssid, String passwd, WIFISecurity SSID_SECURITY_MODE)" to
 * start configging and "stopConfig()" to stop it. also can use "toggle()" to
 * toggle it.
 * e.g: SkyConfig skyConfig = new SkyConfigImp();
 * skyConfig.startConfig("example_ssid", "YOUR_WIFI_PASSWORD", WIFISecurity.WPA2);
 * Thread.sleep(20000); skyConfig.stopConfig();
 * 
 */
public interface SkyConfig {
	
	boolean startConfig(String ssid, String passwd, WIFISecurity SSID_SECURITY_MODE) throws Exception;

	public boolean stopConfig();

	public boolean isRunningConfig();

	void setConfigData(String SSID_MESSAGE, String WPA_MESSAGE, WIFISecurity SSID_SECURITY_KEY) throws Exception;

	public boolean isDataSet();

	public boolean toggle();
}
