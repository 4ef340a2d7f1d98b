/*
 * Subclass whose sendData only defers to the empty base method.
 */
package com.obbetia.transmit.handle;

public class HandleWifiData extends HandleData {

    @Override
    public void sendData(String UID, String data) {
        super.sendData(UID, data);
    }
}
