// Stand-in for MXChip EasyLink's listener (com.mxchip.ftc_service), which no registry serves.
package com.mxchip.ftc_service;

import java.net.Socket;

public interface FTC_Listener {

	/**
	 * A configured device has reported itself: its connection and the JSON it sent.
	 */
	public void onFTCfinished(Socket socket, String data);
}
