/*
 * Parcelable record of one device: UID, type, name, online and enabled status, IP, port and
 * protocol. writeToParcel and the Parcel constructor must keep the same field order: two booleans
 * as ints, three strings, the protocol int, the IP string, then the port int. Changing one without
 * the other shifts every later field. The three-argument constructor starts a device offline and
 * enabled, while the no-argument one leaves both false and the other fields null or zero.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

	private boolean statusOnline;

	private boolean statusEnable;

	private String deviceUID;

	private String deviceType;

	private String deviceName;

	private int deviceProtocol;

	private String deviceIP;
	
	private int devicePort;

	public Device() {
	}

	public Device(String deviceUID, String deviceType, String deviceName) {
		super();
		this.deviceUID = deviceUID;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.statusOnline = false;
		this.statusEnable = true;
	}

	public Device(String deviceUID, String deviceType, String deviceName,
			String deviceIP, int devicePort, int deviceProtocol) {
		this(deviceUID, deviceType, deviceName);
		this.setDeviceIP(deviceIP);
		this.setDevicePort(devicePort);
		this.setDeviceProtocol(deviceProtocol);
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isStatusOnline() {
		return statusOnline;
	}

	public void setStatusOnline(boolean statusOnline) {
		this.statusOnline = statusOnline;
	}

	public boolean isStatusEnable() {
		return statusEnable;
	}

	public void setStatusEnable(boolean statusEnable) {
		this.statusEnable = statusEnable;
	}

	public String getDeviceUID() {
		return deviceUID;
	}

	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceProtocol() {
		return deviceProtocol;
	}

	public void setDeviceProtocol(int deviceProtocol) {
		this.deviceProtocol = deviceProtocol;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public static final Parcelable.Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel source) {
			return new Device(source);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		};
	};

	/**
	 * Reads in exactly the order writeToParcel writes; any nonzero int reads as true.
	 */
	public Device(Parcel source) {
		this.statusOnline = source.readInt() != 0;
		this.statusEnable = source.readInt() != 0;
		this.deviceUID = source.readString();
		this.deviceType = source.readString();
		this.deviceName = source.readString();
		this.deviceProtocol = source.readInt();
		this.deviceIP = source.readString();
		this.devicePort = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go out as 1 or 0 because they are read back with readInt.
		dest.writeInt(this.statusOnline ? 1 : 0);
		dest.writeInt(this.statusEnable ? 1 : 0);
		dest.writeString(this.deviceUID);
		dest.writeString(this.deviceType);
		dest.writeString(this.deviceName);
		dest.writeInt(this.deviceProtocol);
		dest.writeString(this.deviceIP);
		dest.writeInt(this.devicePort);
	}
}
