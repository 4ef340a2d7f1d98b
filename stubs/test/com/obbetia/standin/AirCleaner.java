// Stand-in air cleaner: {"cmd":"sw"} switches it on or off, and it answers with its status JSON as
// ApStatus reads it (power is bit 4 of basestatus, airquality 0..3, dusttimer in days).
package com.obbetia.standin;

import java.io.IOException;

public class AirCleaner extends LanDevice {

	public volatile boolean power;
	private final int airquality;
	private final int dusttimer;

	public AirCleaner(byte[] uid, int protocol, int airquality, int dusttimer) throws IOException {
		super(uid, 0x03, 0x0301, protocol);
		this.airquality = airquality;
		this.dusttimer = dusttimer;
	}

	@Override
	protected byte[] answer(byte[] data) {
		if (!"{\"cmd\":\"sw\"}".equals(new String(data)))
			return null;
		power = !power;
		return status();
	}

	@Override
	protected byte[] status() {
		return ("{\"basestatus\":" + (power ? 0x10 : 0) + ",\"airquality\":" + airquality + ",\"dusttimer\":" + dusttimer + "}")
				.getBytes();
	}
}
