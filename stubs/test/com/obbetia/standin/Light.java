// Stand-in smart light: a frame AE 00 02 <length> R G B W ... sets its colour, it is on while any of
// these is lit, and it answers with its status JSON as ApStatus reads it (power is bit 4 of basestatus).
package com.obbetia.standin;

import java.io.IOException;

public class Light extends LanDevice {

	public volatile boolean power;

	/** nameId is the model: 0x0501 or 0x0502 (TARGET_NAME). */
	public Light(byte[] uid, int nameId) throws IOException {
		super(uid, 0x05, nameId, 1);
	}

	@Override
	protected byte[] answer(byte[] data) {
		if (data.length < 8 || data[0] != (byte) 0xAE || data[2] != 2)
			return null;
		power = (data[4] | data[5] | data[6] | data[7]) != 0;
		return ("{\"basestatus\":" + (power ? 0x10 : 0) + "}").getBytes();
	}
}
