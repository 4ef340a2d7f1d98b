/*
 * Controls a background sender: start it with a payload, stop it, toggle it, or query whether it
 * runs.
 */
package com.obbetia.skyconfig;

/**
 * send config data. this class just sends data, independent of net state.
 * 
 */
public interface ConfigSender {

	boolean toggle(byte[] datas);

	boolean configStart(byte[] datas);

	boolean configStop();

	boolean isRunningConfig();

}
