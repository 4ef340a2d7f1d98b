/*
 * Base type whose sendData takes a UID and a string and does nothing.
 */
package com.obbetia.transmit.handle;

public abstract class HandleData{

    public void sendData(String UID, String data) {
    }
}
