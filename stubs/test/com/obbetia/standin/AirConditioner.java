// Stand-in air conditioner: keeps power, mode and temperature, takes them from the 21-byte frames
// ObbetiaAirConditioner sends and answers each frame (and the all-zero status request) with its state.
package com.obbetia.standin;

import java.io.IOException;

public class AirConditioner extends LanDevice {

	public volatile boolean power;
	/** Wire mode: 0 auto, 1 cool, 2 dehumidify, 3 air supply, 4 heat. */
	public volatile int mode;
	public volatile int temperature = 24;

	public AirConditioner(byte[] uid) throws IOException {
		super(uid, 0x02, 0x0201, 1);
	}

	@Override
	protected byte[] answer(byte[] data) {
		if (data.length != 21)
			return null;
		boolean request = true;
		for (int i = 4; i < 20; i++)
			request &= data[i] == 0;
		if (!request) {
			power = (data[8] & 0x08) != 0;
			mode = data[8] & 0x07;
			temperature = (data[9] & 0x0f) + 16;
		}
		// Bytes 4..19: room temperature at 5, power and mode at 8, temperature - 16 at 9, light on at 11.
		byte[] state = new byte[] { 1, -1, 1, 16, 0, 26, 0, 0, (byte) ((power ? 8 : 0) | mode),
				(byte) (temperature - 16), 0, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 20; i++)
			state[20] ^= state[i];
		return state;
	}
}
