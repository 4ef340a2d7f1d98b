/*
 * Subclass whose sendData only passes through to the empty base method.
 */
package com.obbetia.transmit.handle;

public class HandleUSBData extends HandleData {

    @Override
    public void sendData(String UID, String data) {
        super.sendData(UID, data);
    }
}
