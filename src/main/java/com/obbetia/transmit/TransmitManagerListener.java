/*
 * Receives a device UID with each connection result or incoming data.
 */
package com.obbetia.transmit;

public interface TransmitManagerListener {

	public void onConnectedSucessed(String cUID,boolean sucessed);
	
	public void receiveData(String cUID,byte[] data);
}
