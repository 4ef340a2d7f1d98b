/*
 * Checks the 21-byte frames that ObbetiaAirConditioner builds and the state it parses back. Byte
 * 20 of each frame must be the XOR of bytes 0–19. Byte 8 carries the power bit 0x08 with the wire
 * mode in its low bits, and the low nibble of byte 9 holds a temperature index, degrees minus 16.
 * A state read back through the static parser also steers what an instance's later keys send, so
 * the order of calls inside each test matters.
 */
package com.obbetia.detailpage.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetia.detailpage.devices.ObbetiaAirConditioner.AirConditionerKey;
import com.obbetia.detailpage.devices.ObbetiaAirConditioner.ModeList;

import org.junit.Test;

import java.util.Arrays;

/**
 * The air conditioner's 21-byte frames: commands at the temperature edges, each mode, and the
 * state read back.
 */
public class ObbetiaAirConditionerTest {

	/**
	 * Fails unless the last byte equals the XOR of the first twenty, so a frame shorter than 21
	 * bytes fails as well.
	 */
	private static void assertChecked(byte[] frame) {
		byte check = 0;
		for (int i = 0; i < 20; i++)
			check ^= frame[i];
		assertEquals(check, frame[20]);
	}

	@Test
	public void temperatureAndPowerCommandsAtTheEdges() {
		ObbetiaAirConditioner ac = new ObbetiaAirConditioner();
		// Pairs of requested degrees and expected index. 15 and 31 lie outside 16–30 and are
		// clamped: 15 sends 0 like 16, and 31 sends 14 like 30.
		int[][] cases = { { 15, 0 }, { 16, 0 }, { 30, 14 }, { 31, 14 } };
		for (int[] c : cases) {
			byte[] frame = ac.setTemperatureInt(c[0]);
			assertEquals(c[1], frame[9] & 0x0f);
			// Every temperature frame carries the power bit 0x08 in byte 8.
			assertEquals(0x08, frame[8] & 0x08);
			assertChecked(frame);
		}
		// Off clears and on sets that same bit.
		assertEquals(0, ac.setKey(ObbetiaAirConditioner.TurnOffKey)[8] & 0x08);
		assertEquals(0x08, ac.setKey(ObbetiaAirConditioner.TurnOnKey)[8] & 0x08);
		// The query key sends exactly the static status request, not a command built from the
		// instance's state, and that request is checksummed too.
		byte[] request = ObbetiaAirConditioner.getStatusData();
		assertArrayEquals(request, ac.setKey(ObbetiaAirConditioner.QUERYMODE));
		assertChecked(request);
	}

	@Test
	public void eachModeKeySetsItsModeAndTemperature() {
		ObbetiaAirConditioner ac = new ObbetiaAirConditioner();
		// Cool is left at 30 degrees (index 14) and heat at 16 (index 0), so each mode key below
		// must bring back its own temperature.
		ac.setKey(ObbetiaAirConditioner.ModeCOOL);
		ac.setTemperatureInt(30);
		ac.setKey(ObbetiaAirConditioner.ModeHEAT);
		ac.setTemperatureInt(16);
		// key, wire mode, temperature index sent (air supply keeps the one before)
		int[][] cases = { { ObbetiaAirConditioner.ModeAUTO, 0, 8 }, { ObbetiaAirConditioner.ModeCOOL, 1, 14 },
				{ ObbetiaAirConditioner.ModeDEHUMIDITY, 2, 8 }, { ObbetiaAirConditioner.ModeAIRSUPPLY, 3, 8 },
				{ ObbetiaAirConditioner.ModeHEAT, 4, 0 } };
		// Auto and dehumidify were never given a temperature and send index 8, that is 24 degrees.
		for (int[] c : cases) {
			byte[] frame = ac.setKey(c[0]);
			// The low nibble is the power bit plus the wire mode; for example, heat gives 0x08 | 4
			// = 0x0C.
			assertEquals(0x08 | c[1], frame[8] & 0x0f);
			assertEquals(c[2], frame[9] & 0x0f);
			assertChecked(frame);
			// Parsing the sent frame maps the wire mode back to the same key value, so encoding
			// and decoding agree.
			assertEquals(c[0], ObbetiaAirConditioner.getAirConditionerState(frame, 21).mode.getKeyValue());
		}
	}

	@Test
	public void stateFrameIsReadBack() {
		// A zeroed frame with only byte 5 (room temperature), byte 8 (power and mode) and byte 9
		// (set index) filled in.
		byte[] frame = new byte[21];
		frame[5] = 27;
		frame[8] = 0x08 | 4;
		frame[9] = 14;
		AirConditionerKey state = ObbetiaAirConditioner.getAirConditionerState(frame, 21);
		assertTrue(state.power);
		assertEquals(ModeList.HEAT, state.mode);
		// Index 14 reads back as 16 + 14 = 30 degrees.
		assertEquals(30, state.temperature);
		assertEquals(27, state.inner_temperature);

		// 7 has bit 0x08 clear, so power reads as off, and the mode reads as auto.
		frame[8] = 7;
		frame[9] = 0;
		state = ObbetiaAirConditioner.getAirConditionerState(frame, 21);
		assertFalse(state.power);
		assertEquals(ModeList.AUTO, state.mode);
		assertEquals(16, state.temperature);

		frame[9] = 14;
		// With a declared length of 20, index 14 is not applied and the temperature stays at 16,
		// so the length argument gates the read.
		assertEquals(16, ObbetiaAirConditioner.getAirConditionerState(Arrays.copyOf(frame, 20), 20).temperature);
	}

	@Test
	public void powerAndTemperatureKeysGoOnFromTheStateReadBack() {
		ObbetiaAirConditioner ac = new ObbetiaAirConditioner();
		byte[] frame = new byte[21];
		// Reading back a state with power off and index 9 (25 degrees) makes it the state this
		// instance's keys continue from.
		frame[9] = 9;
		ObbetiaAirConditioner.getAirConditionerState(frame, 21);
		assertEquals(0x08, ac.setKey(ObbetiaAirConditioner.Power)[8] & 0x08);
		// Temperature-up steps from the read-back index 9 to 10.
		assertEquals(10, ac.setKey(ObbetiaAirConditioner.TemperatureAddKey)[9] & 0x0f);
		frame[9] = 14;
		ObbetiaAirConditioner.getAirConditionerState(frame, 21);
		// At the top index 14 (30 degrees), temperature-up stays at 14.
		assertEquals(14, ac.setKey(ObbetiaAirConditioner.TemperatureAddKey)[9] & 0x0f);
	}
}
