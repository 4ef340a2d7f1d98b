/*
 * Operations a discovery manager offers: start receivers and senders, search, and send raw
 * discovery bytes.
 */
package com.obbetia.discover;

public interface DiscoverManagerInterface {
	public abstract void startDiscoverServer();

	public abstract void startDiscoverClient();

	public abstract void search();

	public abstract void sendDiscoverData(byte[] data,boolean isRepeat);

}
