/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.obbetia.discover.protocol.mdns;

public class Z_MDNS {
}
