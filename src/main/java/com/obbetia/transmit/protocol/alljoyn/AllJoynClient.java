/*
 * Client that only holds a listener, given through the constructor or the setter; it adds nothing
 * to the empty interface it implements.
 */
package com.obbetia.transmit.protocol.alljoyn;

public class AllJoynClient implements AllJoynClientInterface {
	private AllJoynClientListener listener;

	public AllJoynClientListener getListener() {
		return listener;
	}

	public void setListener(AllJoynClientListener listener) {
		this.listener = listener;
	}

	public AllJoynClient(AllJoynClientListener listener) {
		super();
		this.listener = listener;
	}
	
}
