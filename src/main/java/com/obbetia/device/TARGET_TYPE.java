/*
 * Lists device categories, each with a display name and a short id, and converts an id to the
 * category's lowercase constant name.
 */
package com.obbetia.device;

public enum TARGET_TYPE {
	HEALTH("健康", (short) 0x01), AIRCONDITIONER("空调", (short) 0x02), AIRPURIFIER(
			"空净", (short) 0x03), CAMERA("摄像头", (short) 0x04), LIGHT("智能灯", (short) 0x05), SOCKET(
					"智能插座", (short) 0x06);

	private String name;

	private short id;

	public short getId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	/**
	 * Returns the constant name in lowercase, so AIRPURIFIER gives "airpurifier"; DeviceManager
	 * compares this value with incoming type strings.
	 */
	public String getName() {
		return this.toString().toLowerCase();
	}

	private TARGET_TYPE(String name, short id) {
		this.name = name;
		this.id = id;
	}

	public static String changeDeviceType(short deviceType) {
		// Tests each constant's id in turn: 0x05 gives "light", while 0x07 matches none and
		// returns a fixed fallback string.
		String strType;
		if (HEALTH.getId() == deviceType) {
			strType = HEALTH.getName();
		} else if (AIRCONDITIONER.getId() == deviceType) {
			strType = AIRCONDITIONER.getName();
		} else if (AIRPURIFIER.getId() == deviceType) {
			strType = AIRPURIFIER.getName();
		} else if (CAMERA.getId() == deviceType) {
			strType = CAMERA.getName();
		} else if (LIGHT.getId() == deviceType) {
			strType = LIGHT.getName();
		} else if (SOCKET.getId() == deviceType) {
			strType = SOCKET.getName();
		} else {
			strType = "未知类型";
		}
		return strType;
	}
}
