/*
 * Lists specific device models, each with a display name and a short id, and maps an id back to
 * its display name.
 */
package com.obbetia.device;

public enum TARGET_NAME {
	/**
	 * The high byte of each id equals a TARGET_TYPE id; for example, 0x0502 gives 0x05, which is
	 * LIGHT.
	 */
	HEALTH_BELTER("倍泰健康", (short) 0x0101), AIRCONDITIONER_OBBETIA("创维空调",
			(short) 0x0201), AIRPURIFIER_OBBETIA("创维空气净化器", (short) 0x0301), CAMERA_ZHIMEIDA(
			"智美达摄像头", (short) 0x0401), LIGHT_OBBETIA("创维智能灯", (short) 0x0501), LIGHT_XIAOMING(
			"小明智能灯", (short) 0x0502);

	private String name;

	private short id;

	public short getId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	public String getName() {
		return this.toString().toLowerCase();
	}

	private TARGET_NAME(String name, short id) {
		this.name = name;
		this.id = id;
	}
	
	/**
	 * Searches the constants in order; an id with no match returns a fixed fallback string.
	 */
	public static String ID2Name(short id)
	{
		String strName = "未知设备";
		for (TARGET_NAME target : TARGET_NAME.values()) {
			if (target.id == id) {
				strName = target.name;
				break;
			}
		}
		return strName;
	}

	/**
	 * 与常量名或显示名比较（忽略大小写）。
	 */
	public boolean equals(String str) {
		// This overloads Object.equals rather than overriding it; for example, "light_xiaoming"
		// matches LIGHT_XIAOMING.
		return this.toString().equalsIgnoreCase(str) || this.name.equalsIgnoreCase(str);
	}

}
