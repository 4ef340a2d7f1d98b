/*
 * Java binding for the native SmartLink library, which takes Wi-Fi credentials and a language
 * code.
 */
package com.evdavel.wifi;

public class SmartLinkAPI {

	private static final String TAG = "SmartLinkAPI";
	
	static {
		System.loadLibrary("stlport_shared");
		System.loadLibrary("SmartLink");
	}
	
	/**
	 * Values for the langType argument of SmartLinkRun.
	 */
	public static final int SYS_LANG_CHINESE = 1;	
	public static final int SYS_LANG_ENGLISH = 2;

	public static native int SmartLinkStartup();
	public static native int SmartLinkClearup();
	public static native int SmartLinkRun(String Ssid, String Auth, int langType);
	public static native int SmartLinkStop();
}
