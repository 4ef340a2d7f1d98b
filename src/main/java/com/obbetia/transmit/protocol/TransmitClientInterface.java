/*
 * Shared lifecycle, connection check, send and bound device UID for transport clients.
 */
package com.obbetia.transmit.protocol;

public interface TransmitClientInterface {
	public void start();

	public void stop();

	public boolean isConnected();

	public void sendData(Object data);

	public String getBinderDeviceUID();
}
