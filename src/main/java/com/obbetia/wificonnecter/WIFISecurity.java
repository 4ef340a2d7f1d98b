/*
 * Kinds of Wi-Fi security, from none to WPA2; WiFiConnecter picks one from a scan's capabilities.
 */
package com.obbetia.wificonnecter;

/**
 * Security of a Wi-Fi network; SkyConfig sends the ordinal to the device.
 */
public enum WIFISecurity {
	OPEN, WEP, WPA, WPA2
}
