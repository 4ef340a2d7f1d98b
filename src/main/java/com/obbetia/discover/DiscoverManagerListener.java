/*
 * Receives each discovered device and, separately, the current list of distinct discovered
 * devices.
 */
package com.obbetia.discover;

import com.obbetia.aidl.Device;

import java.util.List;

public interface DiscoverManagerListener {
	
	public void discoverDevice(Device device);
	public void discoverDevice(List<Device> list);
	
}
