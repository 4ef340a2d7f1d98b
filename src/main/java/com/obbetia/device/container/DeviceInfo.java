/*
 * Holds one entry of the device catalog that DeviceContainer parses from JSON: a type, its id and
 * the names that belong to it.
 */
package com.obbetia.device.container;

import java.util.List;

public class DeviceInfo {

	/**
	 * Gson fills these fields by their names, so renaming a field leaves it null when the JSON is
	 * parsed.
	 */
	private	String deviceTypeId;
	private String deviceType;
	private List<DeviceName> deviceNames;

	public String getDeviceTypeId() {
		return deviceTypeId;
	}
	public void setDeviceTypeId(String deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}
	public List<DeviceName> getDeviceNames() {
		return deviceNames;
	}

	public void setDeviceNames(List<DeviceName> deviceNames) {
		this.deviceNames = deviceNames;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
