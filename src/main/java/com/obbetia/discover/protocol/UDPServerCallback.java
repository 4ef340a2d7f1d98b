/*
 * Called by UDPServer.addAndConnect with each device parsed from an announcement.
 */
package com.obbetia.discover.protocol;

import com.obbetia.aidl.Device;

public interface UDPServerCallback {

    public void discoverDevice(Device device);

}
