/*
 * Static fields shared by every caller carry the network details, and one helper builds the
 * discover request from a pin.
 */
package com.obbetia.config.protocol.simpleconfig;

/**
 * The network that SimpleConfig hands to the device, and the packet that asks configured devices
 * to answer.
 */
public class SCCtlOps {

	public static String ConnectedSSID;
	public static String ConnectedBSSID;
	public static String ConnectedPasswd;
	public static boolean IsOpenNetwork = false;

	/**
	 * Discover command 0x00, the pin's length, then the pin's ASCII bytes.
	 */
	public static byte[] rtk_sc_gen_discover_packet(String pin) {
		byte[] pinBytes = pin.getBytes();
		// Two header bytes come before the pin: pin "1234" gives {0x00, 4, '1', '2', '3', '4'}.
		byte[] packet = new byte[pinBytes.length + 2];
		packet[0] = 0x00;
		packet[1] = (byte) pinBytes.length;
		System.arraycopy(pinBytes, 0, packet, 2, pinBytes.length);
		return packet;
	}
}
