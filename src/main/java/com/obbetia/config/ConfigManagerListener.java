/*
 * Callbacks reporting a finished device setup, or a setup error.
 */
package com.obbetia.config;

import com.obbetia.aidl.Device;

public interface ConfigManagerListener {

	public void onConfigFinished(Device device);

	public void onConfigError();

}
