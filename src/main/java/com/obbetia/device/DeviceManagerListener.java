/*
 * Receives device-list changes and online-status changes from DeviceManager.
 */
package com.obbetia.device;

import com.obbetia.aidl.Device;

import java.util.List;

public interface DeviceManagerListener {

	public void deviceListChanged(List<Device> list);
	
	public void deviceStatusChanged(String deviceUID, boolean status, boolean notify);
}
