/*
 * Empty listener interface with no methods; AllJoynClient only stores one.
 */
package com.obbetia.transmit.protocol.alljoyn;

public interface AllJoynClientListener {
}
