/*
 * Callbacks from TransmitClientRunnable: one per queued message, then one at shutdown.
 */
package com.obbetia.transmit.protocol.thread;

public interface TransmitClientRunnableListener {
	public abstract void operateQueue(Object data);
	public abstract void release();
}
