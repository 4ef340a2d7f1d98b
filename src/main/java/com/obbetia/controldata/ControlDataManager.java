/*
 * Builds raw byte command frames that set a light's colour, through a lazily created single
 * instance. The frame layout depends on the device's type and name. Every frame starts with a
 * fixed head byte and two address bytes, and ends with an XOR checksum byte.
 */
package com.obbetia.controldata;

import android.content.Context;

import com.obbetia.aidl.Device;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.device.TARGET_TYPE;


public class ControlDataManager implements ControlDataManagerInterface
{
	Context context;
	private static ControlDataManager instance = null;
	
	private ControlDataManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The first call creates the instance and keeps that call's context; later calls return the
	 * same object and ignore their context argument.
	 */
	public static ControlDataManager getInstance(Context context)
	{
		if (instance == null) 
		{
			instance = new ControlDataManager(context);
		}
		
		return instance;
	}
	
	@Override
	public byte[] getLightColorControlData(Device device, byte B, byte G,
			byte R, byte mode) 
	{
		// Stays null, and null is returned, when the device is not a LIGHT or its name matches
		// neither known light.
		byte[] result = null;
		
		byte head = (byte)0xAE;
		byte machaddr1 = 0x00;
		byte machaddr2 = 0x02;
		byte cs = 0x00;
		
		if (device.getDeviceType().equals(TARGET_TYPE.LIGHT.getName())) 
		{
			if (TARGET_NAME.LIGHT_OBBETIA.equals(device.getDeviceName()))
			{
				byte instrucID = 0x05;
				
				 cs = (byte) (head ^ machaddr1 ^ machaddr2 ^ instrucID ^ B ^ G ^ R
						 ^ mode ^ 0x02);
				 
				 // Ten-byte frame: head, two address bytes, instruction, the B, G, R and mode
				 // bytes, a constant 0x01, then the checksum.
				 result = new byte[]{head, machaddr1, machaddr2, instrucID, B, G, R, mode, 
						 0x01, cs};
			}
			else if (TARGET_NAME.LIGHT_XIAOMING.equals(device.getDeviceName())) 
			{
				byte instrucID = 0x10;
				
				// Each of B, G, R and mode is XORed in four times, an even count, so they cancel
				// out. The checksum therefore depends only on the header: 0xAE ^ 0x00 ^ 0x02 ^
				// 0x10 = 0xBC, whatever colour is sent.
				cs = (byte) (head ^ machaddr1 ^ machaddr2 ^ instrucID ^
									B ^ G ^ R ^ mode ^ 
									B ^ G ^ R ^ mode ^ 
									B ^ G ^ R ^ mode ^ 
									B ^ G ^ R ^ mode);
				
				// Twenty-one bytes: the four header bytes, the colour and mode quartet repeated
				// four times, then the checksum.
				result = new byte[]{head, machaddr1, machaddr2, instrucID, 
							B, G, R, mode,
							B, G, R, mode,
							B, G, R, mode,
							B, G, R, mode,
							cs
							};
			}
		}
		
		return result;
	}
}
