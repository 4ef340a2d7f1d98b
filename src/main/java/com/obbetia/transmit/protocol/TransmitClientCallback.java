/*
 * Callbacks a transport client raises: connection state, send outcome, received bytes and
 * heartbeat checks, most passing the client itself.
 */
package com.obbetia.transmit.protocol;

public interface TransmitClientCallback {
	public void onConnectedSucessed(TransmitClientInterface client,
			boolean isConnected);

	public void onSendDataSuccessed();

	public void onSendDataFailed();

	public void onReceiveMsg(TransmitClientInterface client,byte[] msg);
	
	//心跳检测
	public void onBeatHeartChecked(TransmitClientInterface client);
}
