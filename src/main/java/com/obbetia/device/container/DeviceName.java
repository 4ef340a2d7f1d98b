/*
 * Read-only holder whose fields have no setters, so only reflection such as Gson fills them.
 */
package com.obbetia.device.container;

/**
 * One model of a catalogue entry in all_device.json, filled by Gson by field name.
 */
public class DeviceName {

	private String name;
	private String nameId;

	public String getName() {
		return name;
	}

	public String getNameId() {
		return nameId;
	}
}
