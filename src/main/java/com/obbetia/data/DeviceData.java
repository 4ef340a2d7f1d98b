/*
 * Plain holder that the home panel fills for each device; every field stays false or null until
 * its setter runs.
 */
package com.obbetia.data;

import com.obbetia.aidl.Device;

/**
 * One entry of the home devices panel: online state, the texts shown beside the icon and the
 * device it stands for.
 */
public class DeviceData
{
	private boolean state;
	private String leftText;
	private String rightText;
	/**
	 * The reference is kept as given, so changes to that Device show through this entry.
	 */
	private Device device;

	public void setState(boolean state)
	{
		this.state = state;
	}

	public boolean isState()
	{
		return state;
	}

	public String getLeftText()
	{
		return leftText;
	}

	public void setRightText(String rightText)
	{
		this.rightText = rightText;
	}

	public String getRightText()
	{
		return rightText;
	}

	public void setDevice(Device device)
	{
		this.device = device;
	}

	public Device getDevice()
	{
		return device;
	}
}
