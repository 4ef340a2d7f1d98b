/*
 * Builds a light colour command frame for a device from blue, green, red and mode bytes.
 */
package com.obbetia.controldata;

import com.obbetia.aidl.Device;


public interface ControlDataManagerInterface 
{
	public byte[] getLightColorControlData(Device device, byte B, byte G, byte R, byte mode);
}
