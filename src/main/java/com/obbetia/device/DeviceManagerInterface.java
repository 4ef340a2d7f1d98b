/*
 * Declares the device operations that DeviceManager offers: catalog queries, lookup of stored
 * devices, adding, deleting and online-status updates.
 */
package com.obbetia.device;

import com.obbetia.aidl.Device;

import java.util.List;

public interface DeviceManagerInterface {

	public abstract List<String> getAllDeviceType();

	public abstract List<String> getAllDeviceNameWithType(String type);

	/**
	 * Result codes: 1 when the device was accepted, 2 when it was not.
	 */
	public abstract int addDeviceIntroduce(String type, String name);

	public abstract List<Device> getDevicesList();

	public abstract Device getDeviceWithDeviceUID(String deviceUID);
	
	public abstract boolean addDevice(String deviceUID, String type, String name);

	public abstract boolean deleteDevice(Device device);

	public abstract boolean addDeviceToList(Device device);

	public void setOnlineStatus(Device device, boolean status);

	public void setOnlineStatus(String deviceUID, boolean status);
}
