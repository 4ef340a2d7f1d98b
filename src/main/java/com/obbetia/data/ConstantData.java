/*
 * Holds three constant dotted path strings, for devices, services and videos, inside the nested
 * Path class.
 */
package com.obbetia.data;

public class ConstantData 
{
	public static class Path
	{
		public final static String DevicesPath = "smarthome_tv.devices";
		public final static String ServicesPath = "smarthome_tv.services";
		public final static String VideosPath = "smarthome_tv.videos";
	}
}
