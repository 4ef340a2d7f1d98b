/*
 * Empty interface with no methods; AllJoynClient implements it.
 */
package com.obbetia.transmit.protocol.alljoyn;

public interface AllJoynClientInterface {
}
