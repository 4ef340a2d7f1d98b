/*
 * Mutable holder for one announced device's identity and address. Each field is set separately and
 * nothing is checked, so unset fields stay null or 0.
 */
package com.obbetia.discover.protocol;

/**
 * A device as its announcement describes it, before it becomes a Device.
 */
public class Target {

	private String targetUID;
	private String targetType;
	private String targetName;
	/**
	 * targetIP and targetPort together give the address the device announced.
	 */
	private String targetIP;
	private int targetPort;
	/**
	 * The protocol is an int code, kept as received without checks.
	 */
	private int targetProtocol;

	public String getTargetUID() {
		return targetUID;
	}

	public void setTargetUID(String targetUID) {
		this.targetUID = targetUID;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetIP() {
		return targetIP;
	}

	public void setTargetIP(String targetIP) {
		this.targetIP = targetIP;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public int getTargetProtocol() {
		return targetProtocol;
	}

	public void setTargetProtocol(int targetProtocol) {
		this.targetProtocol = targetProtocol;
	}
}
