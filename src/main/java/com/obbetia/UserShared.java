/*
 * Hands out one cached instance of each manager, held in static fields and created on first
 * request. Only the first call for a manager sets its listener; later calls return the cached
 * object and ignore both the context and the listener. LightManager is built with new and takes no
 * listener.
 */
package com.obbetia;

import android.content.Context;

import com.obbetia.config.ConfigManager;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.config.ConfigManagerListener;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManager;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.lightmovie.LightManager;
import com.obbetia.lightmovie.LightManagerInterface;
import com.obbetia.transmit.TransmitManager;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;

public class UserShared {

	private static DeviceManager deviceManager = null;
	private static TransmitManager transmitManager = null;
	private static DiscoverManager discoverManager = null;
	private static ConfigManager configManager = null;
	private static LightManager lightManager = null;

	public static DeviceManagerInterface getDeviceManager(Context context,
			DeviceManagerListener listener) {
		if (deviceManager == null) {
			deviceManager = DeviceManager.getInstance(context);
			// Set only on creation, so a listener passed later never replaces this one.
			deviceManager.setListener(listener);
		}
		return deviceManager;
	}

	public static TransmitManagerInterface getTransmitManager(Context context,
			TransmitManagerListener listener) {
		if (transmitManager == null) {
			transmitManager = TransmitManager.getInstance(context);
			transmitManager.setListener(listener);
		}
		return transmitManager;
	}

	public static DiscoverManagerInterface getDiscoverManager(Context context,
			DiscoverManagerListener listener) {
		if (discoverManager == null) {
			discoverManager = DiscoverManager.getInstance(context);
			discoverManager.setListener(listener);
		}
		return discoverManager;
	}

	public static ConfigManagerInterface getConfigManager(Context context,
			ConfigManagerListener listener) {
		if (configManager == null) {
			configManager = ConfigManager.getInstance(context);
			configManager.setListener(listener);
		}
		return configManager;
	}

	public static LightManagerInterface getLightManager(Context context) {
		if (lightManager == null) {
			lightManager = new LightManager(context);
		}
		return lightManager;
	}
}
