// Stand-in for the camera's ezlink Wi-Fi setup library (com.evdavel.wifi.SmartLinkAPI's natives), as
// a Robolectric shadow: SmartLinkRun's SSID reaches the stand-in camera of CameraCore, which joins it.
package com.obbetia.standin;

import com.evdavel.wifi.SmartLinkAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SmartLinkAPI.class)
public class CameraSmartLink {

	/**
	 * The empty body means SmartLinkAPI's own static initializer never runs under this shadow.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int SmartLinkRun(String ssid, String auth, int langType) {
		CameraCore.joinWifi(ssid);
		return 0;
	}
}
