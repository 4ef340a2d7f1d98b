/*
 * Entry points to start and stop Wi-Fi setup of a device.
 */
package com.obbetia.config;

public interface ConfigManagerInterface {

	public void startConfig(String ssid, String pwd, String deviceType,
			String deviceName);

	public void stopConfig();

}
