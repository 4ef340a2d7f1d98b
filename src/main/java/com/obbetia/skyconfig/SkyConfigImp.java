/*
 * Builds the config payload from SSID, password and security type, encrypts it with AES, and hands
 * it to a ConfigSender that multicasts it repeatedly. The no-argument constructor uses the plain
 * sender; the Context constructor uses the Android one with a multicast lock. Running state is
 * held only by the sender.
 */
package com.obbetia.skyconfig;

import android.content.Context;

import com.obbetia.wificonnecter.WIFISecurity;

import java.nio.ByteBuffer;

public class SkyConfigImp implements SkyConfig {

	/**
	 * first byte of the config payload.
	 */
	private static final byte DATA_HEAD = (byte) 0x78;
	
	private static final byte TYPE_SSID = 0;
	private static final byte TYPE_PASSWD = 1;
	private static final byte TYPE_SECURITY = 2;

	private byte[] toSendData;
	ConfigSender sender;

	SkyConfigImp() {
		sender = new ConfigSenderImp();
	}

	public SkyConfigImp(Context context) {
		sender = new ConfigSenderAndroid(context);
	}

	@Override
	public boolean startConfig(String ssid, String passwd, WIFISecurity security) throws Exception {
		boolean result;
		if (sender.isRunningConfig()) {
			result = false;
		} else {
			setConfigData(ssid, passwd, security);
			result = sender.configStart(toSendData);
		}
		return result;
	}

	@Override
	public boolean stopConfig() {
		return sender.configStop();
	}

	@Override
	public boolean isRunningConfig() {
		return sender.isRunningConfig();
	}

	@Override
	public void setConfigData(String ssid, String passwd, WIFISecurity security) throws Exception {
		// Lengths count bytes in the platform default charset, not characters, and are stored as
		// single signed bytes.
		byte ssid_len = (byte) ssid.getBytes().length;
		byte passwd_len = (byte) passwd.getBytes().length;

		// head + (type, len, value) for ssid and passwd + (type, value) for security
		int len = ssid_len + passwd_len + 7;
		ByteBuffer byteBuffer = ByteBuffer.allocate(len);
		byteBuffer.put(DATA_HEAD);
		byteBuffer.put(TYPE_SSID);
		byteBuffer.put(ssid_len);
		byteBuffer.put(ssid.getBytes());
		byteBuffer.put(TYPE_PASSWD);
		byteBuffer.put(passwd_len);
		byteBuffer.put(passwd.getBytes());
		byteBuffer.put(TYPE_SECURITY);
		// The security type is sent as the enum ordinal, so reordering the WIFISecurity constants
		// changes the value that is sent.
		byteBuffer.put((byte) security.ordinal());
		toSendData = AES.encrypt(byteBuffer.array());
	}

	@Override
	public boolean toggle() {
		if (toSendData == null) {
			throw new RuntimeException("should set data first! ");
		}
		return sender.toggle(toSendData);
	}

	@Override
	public boolean isDataSet() {
		return toSendData != null;
	}

	public static void main(String[] args) throws Exception {
		SkyConfig skyConfig = new SkyConfigImp();
		skyConfig.startConfig("example_ssid", "YOUR_WIFI_PASSWORD", WIFISecurity.WPA2);
		Thread.sleep(20000);
		skyConfig.stopConfig();
	}

}
