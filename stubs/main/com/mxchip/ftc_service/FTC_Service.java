// Stand-in for MXChip EasyLink's FTC_Service (com.mxchip.ftc_service), which no registry serves.
// It sends nothing on the air, so no device ever reports to the listener.
package com.mxchip.ftc_service;

public class FTC_Service {

	public void transmitSettings(String ssid, String password, int ip, FTC_Listener listener) {
	}

	public void stopTransmitting() {
	}
}
