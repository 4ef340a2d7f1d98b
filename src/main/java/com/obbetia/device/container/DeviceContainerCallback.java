/*
 * Lets DeviceContainer send its reloaded device list to DeviceManager.
 */
package com.obbetia.device.container;

import com.obbetia.aidl.Device;

import java.util.List;

public interface DeviceContainerCallback {

	public void deviceListChanged(List<Device> list);

}
