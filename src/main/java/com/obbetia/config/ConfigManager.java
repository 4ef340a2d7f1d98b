/*
 * Singleton that picks a Wi-Fi setup protocol from the device type and name, then passes the SSID,
 * password and the phone's current IP to it. EasyLink is built once with EasyLinkCallback. When it
 * reports a finished device, the callback adds the device to DeviceManager, connects to it through
 * TransmitManager only if the add succeeded, and then tells the listener. The other protocols are
 * built with the context only.
 */
package com.obbetia.config;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obbetia.aidl.Device;
import com.obbetia.config.protocol.ConfigCallback;
import com.obbetia.config.protocol.ConfigInterface;
import com.obbetia.config.protocol.easylink.EasyLink;
import com.obbetia.config.protocol.simpleconfig.Z_SimpleConfig;
import com.obbetia.config.protocol.skyconfig.Z_SkyConfig;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.transmit.TransmitManager;

public class ConfigManager implements ConfigManagerInterface {

	private static ConfigManager instance;

	private ConfigManagerListener listener;

	private Context context;

	private ConfigInterface configInterface;

	/**
	 * Made once, with its mDNS listener; every EasyLink setup uses it.
	 */
	private EasyLink easyLink;

	public static ConfigManager getInstance(Context context) {
		if (null == instance) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	private ConfigManager(Context context) {
		this.context = context;
		configInterface = easyLink = new EasyLink(context, new EasyLinkCallback());
	}

	public ConfigManagerListener getListener() {
		return listener;
	}

	public void setListener(ConfigManagerListener listener) {
		this.listener = listener;
	}

	@Override
	public void startConfig(String ssid, String pwd, String deviceType,
			String deviceName) {
		// A light named LIGHT_XIAOMING uses EasyLink, any other light uses SkyConfig, and every
		// other type uses SimpleConfig. A null deviceType or deviceName throws
		// NullPointerException.
		if (deviceType.equals(TARGET_TYPE.LIGHT.getName())) {
			if (deviceName.equals(TARGET_NAME.LIGHT_XIAOMING.getName())) {
				configInterface = easyLink;
				System.out.println("使用EasyLink进行配置");
			} else {
				configInterface = new Z_SkyConfig(context);
				System.out.println("使用Skyconfig进行配置");
			}
		} else {
			configInterface = new Z_SimpleConfig(context);
			System.out.println("使用Simpleconfig进行配置");
		}
		if (null != configInterface) {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// The phone's IPv4 address as the int WifiManager reports.
			int phoneIP = wifiMgr.getConnectionInfo().getIpAddress();
			configInterface.startConfig(ssid, pwd, phoneIP);
		}
	}

	@Override
	public void stopConfig() {
		// cleared once a configuration has finished
		if (configInterface != null) {
			configInterface.stopConfig();
		}
	}

	class EasyLinkCallback implements ConfigCallback {

		@Override
		public void onConfigFinished(Device device) {
			System.out.println("配置设备完成 --> " + device.getDeviceUID());
			// Clearing it makes a later stopConfig do nothing until startConfig picks a protocol
			// again.
			configInterface = null;
			DeviceManager deviceManager = DeviceManager.getInstance(context);
			// Connects only when addDeviceToList returns true; the listener is told either way.
			if (deviceManager.addDeviceToList(device)) {
				TransmitManager.getInstance(context).connectDevice(device);
			}
			if (listener != null) {
				listener.onConfigFinished(device);
			}
		}

		@Override
		public void onConfigFailed() {
			
		}

	}

}
