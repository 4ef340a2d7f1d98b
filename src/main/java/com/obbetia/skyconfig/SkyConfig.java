/*
 * Device-config contract: set credentials, then start, stop or toggle sending. isDataSet tells
 * whether toggle has data to work with.
 */
package com.obbetia.skyconfig;

import com.obbetia.wificonnecter.WIFISecurity;

/**
 * provides a simple interface to config a device. use
 * "startConfig(String ssid, String passwd, WIFISecurity security)" to
 * start configging and "stopConfig()" to stop it. also can use "toggle()" to
 * toggle it.
 * e.g: SkyConfig skyConfig = new SkyConfigImp();
 * skyConfig.startConfig("example_ssid", "YOUR_WIFI_PASSWORD", WIFISecurity.WPA2);
 * Thread.sleep(20000); skyConfig.stopConfig();
 * 
 */
public interface SkyConfig {
	
	boolean startConfig(String ssid, String passwd, WIFISecurity security) throws Exception;

	public boolean stopConfig();

	public boolean isRunningConfig();

	/**
	 * The shown implementations only store or encode the data here; startConfig calls it itself
	 * before sending.
	 */
	void setConfigData(String ssid, String passwd, WIFISecurity security) throws Exception;

	public boolean isDataSet();

	public boolean toggle();
}
