/*
 * Builds and decodes 21-byte air-conditioner control frames: a four-byte header, sixteen data
 * bytes and an XOR check byte. Each command key passed to setKey patches bit fields in one static
 * image of the sixteen data bytes, then output recomputes the check byte, prints the frame in hex
 * and returns it. getAirConditionerState decodes a 21-byte status reply into an AirConditionerKey
 * snapshot and copies its data bytes and toggle flags back into the same static state, so the next
 * command starts from what the device last reported. Because that image is static, every instance
 * and the static methods share it, and the constructor resets the data bytes but not the flags.
 */
package com.obbetia.detailpage.devices;

import com.obbetia.smarthome_tv.R;

/**
 * Has no instance fields; instances only give access to the command methods, which all act on the
 * static fields below.
 */
public class ObbetiaAirConditioner {
	/**
	 * Command codes accepted by setKey; a code not matched there leaves the frame image unchanged
	 * and simply re-emits it.
	 */
	public static final int TurnOnKey = 100;
	public static final int TurnOffKey = 101;
	public static final int SWINGLeftRightKey = 104;
	public static final int SWINGUpDownKey = 105;
	public static final int SWINGLeftRightUpDownKey = 106;
	public static final int TemperatureSubKey = 22;
	public static final int TemperatureAddKey = 21;
	public static final int Power = 10;
	public static final int TimeOFFKey = 9;
	public static final int TimeOnKey = 8;
	public static final int WindSpeedKey = 6;
	public static final int ModeKey = 7;
	public static final int ModeAUTO = 107;
	public static final int ModeCOOL = 108;
	public static final int ModeHEAT = 109;
	public static final int ModeAIRSUPPLY = 111;
	public static final int ModeDEHUMIDITY = 110;
	public static final int WINDSPEEDAUTO = 112;
	public static final int WINDSPEED1 = 113;
	public static final int WINDSPEED2 = 114;
	public static final int WINDSPEED3 = 115;
	public static final int WINDSPEED4 = 116;
	public static final int SLEEPMODE = 117;
	public static final int SWINGOFF = 103;
	public static final int HEALTHPM2_5 = 118;
	public static final int QUERYMODE = 1000;

	public static final int SWING = 68;
	/**
	 * Frame fields in XOR order. dstAddress -1 goes out as 0xFF, and the data bytes are sent with
	 * data13 to data16 first, then data1 to data12, matching the offsets the parser reads
	 * (res[4..7] are data13..16, res[8] is data1).
	 */
	private static byte srcAddress = 1, dstAddress = -1, functionCode = 1,
			infoLength = 16, data1 = 0, data2 = 0, data3 = 0, data4 = 0,
			data5 = 0, data6 = 0, data7 = 0, data8 = 0, data9 = 0, data10 = 0,
			data11 = 0, data12 = 0, data13 = 0, data14 = 0, data15 = 0,
			data16 = 0, checkCode = 0;
	/**
	 * Cleared by getTemperatureMode when given 1 and never set back to true in this class.
	 */
	private static boolean temperatureDegree = true;
	/**
	 * Gate the timer encoders: while a flag is false the matching high and low timer fields encode
	 * as 0.
	 */
	private static boolean timeoff = false, timeon = false;
	/**
	 * Temperature as an offset from 16, kept in 0..14 by the step keys and reloaded from the low
	 * nibble of data2 by the parser.
	 */
	private static int currentTemperature = 0;
	/**
	 * Direction of the next Power toggle; also set from the power bit of each parsed status frame.
	 */
	private static boolean PowerState = true;
	/**
	 * Offsets restored into data2 when COOL or HEAT is selected; the defaults read back as 16
	 * (0+16) and 26 (10+16) degrees.
	 */
	private static int rememberCoolTemperture = 0, rememberHeatTemperture = 10;
	/**
	 * Current HEALTH and SLEEP toggle states; each key press inverts one, and the parser
	 * overwrites both from data4 bits 6 and 1.
	 */
	private static boolean t_healthPM2_5=true,t_sleep=false;
	public ObbetiaAirConditioner() {
		setDefalut();
	}

	/**
	 * Resets the data bytes in place and emits a frame; 0x84 in data4 sets the bit the parser
	 * reads as light (0x80) and a temperature-show value of 1 (bits 3-2).
	 */
	private void setDefalut() {
		data1 = 0;
		data2 = 0;
		data3 = 0;
		data4 = (byte) 0x84;
		data5 = 0;
		data6 = 0;
		data7 = 0;
		data8 = 0;
		data9 = 0;
		data10 = 0;
		data11 = 0;
		data12 = 0;
		data13 = 0;
		data14 = 0;
		data15 = 0;
		data16 = 0;

		output();
	}

	/**
	 * The check byte is the XOR of the 20 bytes before it, so field order does not change it; with
	 * all data bytes zero it is 0x01^0xFF^0x01^0x10 = 0xEF, the value the status query uses. A new
	 * array is built on each call.
	 */
	private byte[] output() {
		checkCode = (byte) (srcAddress ^ dstAddress ^ functionCode
				^ infoLength ^ data1 ^ data2 ^ data3 ^ data4 ^ data5 ^ data6
				^ data7 ^ data8 ^ data9 ^ data10 ^ data11 ^ data12 ^ data13
				^ data14 ^ data15 ^ data16);

		byte[] res = { srcAddress, dstAddress, functionCode, infoLength,
				data13, data14, data15, data16, data1, data2, data3, data4,
				data5, data6, data7, data8, data9, data10, data11, data12,
				checkCode };
		showBinary(res);
		return res;
	}

	/**
	 * The encoders below return one field already shifted into place, for the caller to OR in
	 * after masking the same bits out of the target byte.
	 */
	private byte getSuper(int isuper) {
		return (byte) (isuper << 7);
	}

	/**
	 * Speed lives in bits 6-4 of data1; gears above 3 are sent as 5, so gear 2 gives 0x20 and gear
	 * 4 gives 0x50, which the parser reads back as Gear5.
	 */
	private byte getWindSpeed(int gear) {
		return (byte) (((gear > 3 ? 5 : gear)) << 4);
	}

	/**
	 * Bit 3 of data1; callers clear it with mask 0xF7 first.
	 */
	private byte getPower(int ipower) {
		return (byte) (ipower << 3);
	}

	/**
	 * Mode in bits 2-0 of data1, capped at 4, which getModeName decodes as HEAT.
	 */
	private byte getMode(int imode) {
		return (byte) (imode > 4 ? 4 : imode);
	}

	private byte getMute(int isound) {
		return (byte) (isound << 6);
	}

	/**
	 * Bit 5 of data2; passing 1 also clears temperatureDegree.
	 */
	private byte getTemperatureMode(int tmode) {
		if (tmode == 1)
			temperatureDegree = false;
		return (byte) (tmode << 5);
	}

	private byte getTemperature(int t) {
		return (byte) t;
	}

	/**
	 * Clamps to the 4-bit range 0..15 and replaces only the low nibble of data2, e.g. 20 becomes
	 * 15 and data2 0x40 becomes 0x4F.
	 */
	private void setTemperature(int t) {
		if (t < 0)
			t = 0;
		if (t > 15)
			t = 15;
		data2 = (byte) ((data2 & 0xf0) | getTemperature(t));
		output();
	}

	/**
	 * Debug print of a frame: its length, then each byte as two hex digits.
	 */
	private void showBinary(byte[] code) {

		char c[] = new char[8];
		System.out.println("length:" + code.length);
		for (int k = 0; k < code.length; k++) {
			for (int i = 0; i < 8; i++) {
				c[7 - i] = (char) (((code[k] >> i) & 0x01) + 0x30);
			}

			// 通过Integer.toHexString转换为十六进制字符串
			String newN = Integer.toHexString(code[k] & 0xff);
			// 由于如果数字小于16的话
			// 转换过来的只有一位，例如数字2，正常的应该是02
			// 这里在位数小于等于1的时候补0。
			int len = newN.length();
			// For 0xEF, newN is "ef" and len is 2, so substring(1, 3) of "0ef" gives "ef".
			String newNo = ("0" + newN).substring(len - 1, len + 1);
			System.out.print(" " + newNo);
		}
		System.out.println("   ");
	}

	/**
	 * Left-right swing in the high nibble of data3: inputs 0..6 pass through, 7 and 8 become 12
	 * and 13, anything else becomes 0; input 1 gives 0x10.
	 */
	private byte getWindLeftRight(int t) {
		byte windd = 0;
		switch (t) {
		case 0:
			windd = 0;
			break;
		case 1:
			windd = 1;
			break;
		case 2:
			windd = 2;
			break;
		case 3:
			windd = 3;
			break;
		case 4:
			windd = 4;
			break;
		case 5:
			windd = 5;
			break;
		case 6:
			windd = 6;
			break;
		case 7:
			windd = 12;
			break;
		case 8:
			windd = 13;
			break;
		}
		return (byte) (windd << 4);
	}

	/**
	 * Up-down swing in the low nibble of data3, taken as is below 13 and as 0 from 13 up.
	 */
	private byte getWindUpDown(int t) {
		byte windd = 0;
		if (t < 13) {
			windd = (byte) t;
		}
		return windd;
	}

	/**
	 * Single-bit flags of data4 as the parser reads them: light bit 7, health bit 6, ventilation
	 * bit 5, dry bit 4, temperature-show bits 3-2, sleep bit 1.
	 */
	private byte getLight(int t) {
		return (byte) (t << 7);
	}

	private byte getHealth(int t) {
		return (byte) (t << 6);
	}

	private byte getAir(int t) {
		return (byte) (t << 5);
	}

	private byte getDry(int t) {
		return (byte) (t << 4);
	}

	private byte getTemperatureShow(int t) {
		return (byte) (t << 2);
	}

	private byte getSleep(int t) {
		return (byte) (t << 1);
	}

	private byte getCool(int t) {
		return (byte) t;
	}

	private byte getTimeMode(int t) {
		return (byte) (t << 7);
	}

	private byte getWithBodyFeelPower(int t) {
		return (byte) (t << 6);
	}

	/**
	 * Sets or clears timeoff for t of 0 or 1 and returns t in bit 7; any other t leaves the flag
	 * as it was.
	 */
	private byte getTimeOffPower(int t) {
		if (t == 0)
			timeoff = false;
		else if (t == 1)
			timeoff = true;
		return (byte) (t << 7);
	}

	private byte getTimeOffHigh3(int t) {
		return (byte) ((!timeoff ? 0 : t) << 4);
	}

	/**
	 * Same as the off timer, but for timeon and bit 3.
	 */
	private byte getTimeOnPower(int t) {
		if (t == 0)
			timeon = false;
		else if (t == 1)
			timeon = true;
		return (byte) (t << 3);
	}

	/**
	 * Unlike getTimeOffHigh3, returns t unshifted, and 0 while the on timer is off.
	 */
	private byte getTimeOnHigh3(int t) {
		return (byte) ((!timeon ? 0 : (t)));
	}

	private byte getTimeOnLow8(int t) {
		return (byte) (!timeon ? 0 : t);
	}

	private byte getTimeOffLow8(int t) {
		return (byte) (!timeoff ? 0 : t);
	}

	/**
	 * Each mode carries a display label, the setKey code that selects it and a drawable resource;
	 * declaration order matches field values 0..4, though getModeName maps them explicitly.
	 */
	public enum ModeList {
		AUTO("自动", ObbetiaAirConditioner.ModeAUTO, R.drawable.mode_auto), COOL("制冷",
				ObbetiaAirConditioner.ModeCOOL,
				R.drawable.mode_cold), DEHUMIDITY("抽湿",
				ObbetiaAirConditioner.ModeDEHUMIDITY,
				R.drawable.mode_chushi), AIRSUPPLY("送风",
				ObbetiaAirConditioner.ModeAIRSUPPLY,
				R.drawable.mode_tongfeng), HEAT("加热",
				ObbetiaAirConditioner.ModeHEAT,
				R.drawable.mode_hot);

		private final String value;
		private final int val2;
		private final int resIdval3;

		private ModeList(final String value, final int val2, final int val3) {
			this.value = value;
			this.val2 = val2;
			this.resIdval3 = val3;
		}

		public String getDisPlayValue() {
			return value;
		}

		public int getKeyValue() {
			return val2;
		}

		public int getResIdValue() {
			return resIdval3;
		}
	}

	/**
	 * Labels for the 3-bit fan field, values 0..6 in declaration order as getFanName maps them.
	 */
	public enum FanList {
		AUTO("自动"), Gear1("风挡1"), Gear2("风挡2"), Gear3("风挡3"), Gear4("风挡4"), Gear5(
				"风挡5"), NoGear("无级");

		private final String value;

		private FanList(final String value) {
			this.value = value;
		}

		public String getDisPlayValue() {
			return value;
		}
	}

	/**
	 * Swing states the parser derives from which nibbles of data3 are non-zero.
	 */
	public enum SwingList {
		LEFTRIGHT("左右"), UPDOWN("上下"), ALLSWING("立体"), ALLSWINGCLOSE("关闭");

		private final String value;

		private SwingList(final String value) {
			this.value = value;
		}

		public String getDisPlayValue() {
			return value;
		}
	}

	/**
	 * Decoded snapshot from getAirConditionerState; these initial values are what a caller gets
	 * when the reply is not 21 bytes long.
	 */
	public static final class AirConditionerKey {
		public int inner_temperature = 16;
		public int temperature = 16;
		public ModeList mode = ModeList.AUTO;
		public FanList fan = FanList.AUTO;
		public String timer = null;
		public Boolean timerOff = false;
		public Boolean timerOn = false;
		public SwingList swing = SwingList.ALLSWINGCLOSE;
		public Boolean sleep = false;
		public Boolean power = false;
		public Boolean light = true;
		public Boolean heat = false;
		public Boolean superMode = false;
		public Boolean mute = true;
		public Boolean temperatureMode = false;
		public Boolean health = false;
		public Boolean ventilation = false;
		public Boolean dry = false;
		public int temperatureShowMode = 0;
		public Boolean innerLoop = false;

	}

	/**
	 * Takes degrees, forces power on and stores an offset from 16 clamped to 0..14 in the low
	 * nibble of data2: 25 gives 9, 35 gives 14, 10 gives 0. The offset is also remembered for COOL
	 * or HEAT so later mode keys restore it.
	 */
	public byte[] setTemperatureInt(int temperature) {
		data1 = (byte) ((data1 & 0xf7) | getPower(1));
		int i = temperature - 16;
		if (i < 0)
			i = 0;
		if (i > 14)
			i = 14;
		data2 = (byte) ((data2 & 0xf0) | getTemperature(i));
		if (getModeName(data1 & 0x07) == ModeList.COOL) {// cool
			System.out.println("sub: cool");
			rememberCoolTemperture = i;
		}
		if (getModeName(data1 & 0x07) == ModeList.HEAT) {// heat
			System.out.println("sub: heat");
			rememberHeatTemperture = i;
		}
		return output();
	}

	/**
	 * Fixed query frame: header plus zero data, with check byte 0xEF as output would compute it;
	 * it neither reads nor changes the static image.
	 */
	public static byte[] getStatusData() {
		byte bb[] = { 0x01, (byte) -1, (byte) 0x01, (byte) 0x10, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0xef };
		return bb;
	}

	/**
	 * Decodes the 3-bit mode field; 5, 6, 7 and any other value fall back to AUTO.
	 */
	public static ModeList getModeName(int modeValue) {
		ModeList modeName = ModeList.AUTO;
		switch (modeValue) {
		case 0:
			modeName = ModeList.AUTO;
			break;
		case 1:
			modeName = ModeList.COOL;
			break;
		case 2:
			modeName = ModeList.DEHUMIDITY;
			break;
		case 3:
			modeName = ModeList.AIRSUPPLY;
			break;
		case 4:
			modeName = ModeList.HEAT;
			break;
		}
		return modeName;
	}

	/**
	 * Values outside 0..6 fall back to AUTO.
	 */
	public static FanList getFanName(int value) {
		FanList name = FanList.AUTO;
		switch (value) {
		case 0:
			name = FanList.AUTO;
			break;
		case 1:
			name = FanList.Gear1;
			break;
		case 2:
			name = FanList.Gear2;
			break;
		case 3:
			name = FanList.Gear3;
			break;
		case 4:
			name = FanList.Gear4;
			break;
		case 5:
			name = FanList.Gear5;
			break;
		case 6:
			name = FanList.NoGear;
			break;
		}
		return name;
	}

	/**
	 * Applies one key to the static image and returns the whole frame; only QUERYMODE returns the
	 * local query template instead, without touching or printing the image.
	 */
	public byte[] setKey(int key) {
		// Zeroed template whose check byte is filled in only for QUERYMODE.
		byte query[] = { 0x01, (byte) -1, (byte) 0x01, (byte) 0x10, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00 };
		switch (key) {
		default:
			break;
		case Power:
			// PowerState is changed by this key and by each parsed status frame, so a TurnOnKey or
			// TurnOffKey in between does not affect which way the next Power press toggles.
			if (PowerState) {
				data1 = (byte) ((data1 & 0xf7) | getPower(0));
				PowerState = false;
				break;
			}
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			PowerState = true;
			break;
		case TurnOnKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			break;
		case TurnOffKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(0));
			break;
		// Most keys below also set the power bit, so their frames always request power on.
		// Left-right alone leaves data3 at 0x10.
		case SWINGLeftRightKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data3 = (byte) ((data3 & 0x0f) | getWindLeftRight(1));
			data3 = (byte) ((data3 & 0xf0) | getWindUpDown(0));
			break;
		case SWINGUpDownKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data3 = (byte) ((data3 & 0x0f) | getWindLeftRight(0));
			data3 = (byte) ((data3 & 0xf0) | getWindUpDown(1));
			break;
		case SWINGLeftRightUpDownKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			// ORs both lowest swing bits into data3 while keeping any swing bits already set, e.g.
			// 0x10 becomes 0x11, as does 0x00.
			data3 = (byte) ((data3 & 0xf0) | getWindUpDown(1) | (data3 & 0x0f) | getWindLeftRight(1));
			break;
		case SWINGOFF:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data3 = (byte) 0x00;
			break;
		case TemperatureSubKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			// i is declared in the switch block, so the TemperatureAddKey case below reuses it;
			// both cases assign it before use.
			int i;
			// The post-decrement tests the old value: from 5, i becomes 4; from 0, the counter
			// drops to -1, i is 0 and the counter is clamped back to 0.
			if (currentTemperature-- < 1)
				i = 0;
			else
				i = currentTemperature;
			if (currentTemperature < 0)
				currentTemperature = 0;
			data2 = (byte) ((data2 & 0xf0) | getTemperature(i));

			System.out.println("current:" + getModeName(data1 & 0x07) + " cool:" + ModeList.COOL + " heat:" + ModeList.HEAT);
			// Mode is read from data1 after the step, so only COOL or HEAT update their remembered
			// offset.
			if (getModeName(data1 & 0x07) == ModeList.COOL) {//cool
				System.out.println("sub: cool");
				rememberCoolTemperture = i;
			}
			if (getModeName(data1 & 0x07) == ModeList.HEAT) {//heat
				System.out.println("sub: heat");
				rememberHeatTemperture = i;
			}
			break;
		case TemperatureAddKey:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			// From 3, i becomes 4; from 14, the counter reaches 15, i stays 14 and the counter is
			// clamped back to 14.
			if (currentTemperature++ >= 14)
				i = 14;
			else
				i = currentTemperature;
			if(currentTemperature>14)
				currentTemperature=14;
			data2 = (byte) ((data2 & 0xf0) | getTemperature(i));
			System.out.println("current:" + getModeName(data1 & 0x07) + " cool:" + ModeList.COOL + " heat:" + ModeList.HEAT);
			if (getModeName(data1 & 0x07) == ModeList.COOL) {// cool
				System.out.println("add: cool");
				rememberCoolTemperture = i;
			}
			if (getModeName(data1 & 0x07) == ModeList.HEAT) {// heat
				System.out.println("add: heat");
				rememberHeatTemperture = i;
			}
			break;
		case WindSpeedKey:
			break;
		case ModeKey:
			break;
		// AUTO and DEHUMIDITY force the temperature offset to 8, which the parser reads as 24.
		case ModeAUTO:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0xf8) | getMode(0));
			data2 = (byte) ((data2 & 0xf0) | getTemperature(8));
			break;
		case ModeCOOL:
			// COOL and HEAT restore the offset last set while in that mode; AIRSUPPLY leaves data2
			// alone.
			data2 = (byte) ((data2 & 0xf0) | getTemperature(rememberCoolTemperture));

			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0xf8) | getMode(1));
			break;
		case ModeDEHUMIDITY:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data2 = (byte) ((data2 & 0xf0) | getTemperature(8));
			data1 = (byte) ((data1 & 0xf8) | getMode(2));
			break;
		case ModeAIRSUPPLY:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0xf8) | getMode(3));
			break;
		case ModeHEAT:
			data2 = (byte) ((data2 & 0xf0) | getTemperature(rememberHeatTemperture));
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0xf8) | getMode(4));
			break;
		case WINDSPEEDAUTO:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			// Mask 0x8F clears bits 6-4 only, keeping super, power and mode.
			data1 = (byte) ((data1 & 0x8f) | getWindSpeed(0));

			break;
		case WINDSPEED1:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0x8f) | getWindSpeed(1));
			break;
		case WINDSPEED2:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0x8f) | getWindSpeed(2));
			break;
		case WINDSPEED3:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0x8f) | getWindSpeed(3));
			break;
		case WINDSPEED4:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			data1 = (byte) ((data1 & 0x8f) | getWindSpeed(4));
			break;
		case SLEEPMODE:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			t_sleep=!t_sleep;
			// The flag is inverted first and its new value written to bit 1 of data4; each parsed
			// reply resynchronises it.
			data4 = (byte) ((data4 & 0xfd) | getSleep(!t_sleep ? 0 : 1));
			break;
		case HEALTHPM2_5:
			data1 = (byte) ((data1 & 0xf7) | getPower(1));
			// t_healthPM2_5 starts true, so without a parsed reply the first press clears bit 6.
			t_healthPM2_5=!t_healthPM2_5;
			data4 = (byte) ((data4 & 0xbf) | getHealth(!t_healthPM2_5 ? 0 : 1));
			break;
		case QUERYMODE:
			query[20] = (byte) 0xef;
			break;

		}
		
		// Every key except QUERYMODE, including unknown codes and the empty WindSpeedKey and
		// ModeKey cases, returns a fresh frame of the current image.
		if (key != QUERYMODE)
			query = output();
		return query;
	}
	/**
	 * Only a 21-byte reply is decoded; any other length returns the defaults and leaves static
	 * state as it was. Offsets match output: res[8] is data1, res[9] data2, res[10] data3, res[11]
	 * data4, res[12] data5.
	 */
	public static AirConditionerKey getAirConditionerState(byte[] res,int length) {
		AirConditionerKey allKey = new AirConditionerKey();
		if (res.length == 21) {
			allKey.inner_temperature = res[5];
			byte tmp = res[8];
			allKey.superMode = (((tmp & 0x80) >> 7) == 1);
			allKey.fan = getFanName((tmp & 0x70) >> 4);
			// Also resyncs the Power toggle direction with the reported power bit.
			PowerState = allKey.power = (((tmp & 0x08) >> 3) == 1);
			allKey.mode = ObbetiaAirConditioner.getModeName(tmp & 0x07);

			tmp = res[9];
			allKey.mute = (((tmp & 0x40) >> 6) == 1);
			allKey.temperatureMode = (((tmp & 0x20) >> 5) == 1);
			// Low nibble is the offset from 16, e.g. 0x49 gives 25 degrees and sets
			// currentTemperature to 9 for the step keys.
			allKey.temperature = (tmp & 0x0f) + 16;
			currentTemperature = tmp & 0x0f;

			tmp = res[10];
			boolean flagleftright = false;
			boolean flagupdown = false;
			if (((tmp & 0xf0) >> 4) != 0)
				flagleftright = true;
			if ((tmp & 0x0f) != 0)
				flagupdown = true;
			// Any non-zero nibble counts as swing on that axis, so 0x10 gives LEFTRIGHT and 0x11
			// gives ALLSWING.
			if (flagupdown && flagleftright)
				allKey.swing = SwingList.ALLSWING;
			else if (flagupdown)
				allKey.swing = SwingList.UPDOWN;
			else if (flagleftright)
				allKey.swing = SwingList.LEFTRIGHT;
			else
				allKey.swing = SwingList.ALLSWINGCLOSE;

			tmp = res[11];
			allKey.light = (((tmp & 0x80) >> 7) == 1);
			t_healthPM2_5=allKey.health = (((tmp & 0x40) >> 6) == 1);
			allKey.ventilation = (((tmp & 0x20) >> 5) == 1);
			// Bit 4 fills both heat and dry, but only in COOL or HEAT mode; otherwise both are
			// false.
			if ((allKey.mode == ModeList.COOL)
					|| (allKey.mode == ModeList.HEAT))
				allKey.heat = allKey.dry = (((tmp & 0x10) >> 4) == 1);
			else
				allKey.heat = allKey.dry = false;
			allKey.temperatureShowMode = (tmp & 0x0c) >> 2;
			t_sleep=allKey.sleep = (((tmp & 0x02) >> 1) == 1);

			tmp = res[12];
			allKey.innerLoop = (((tmp & 0x80) >> 7) == 1);
			System.out.println("airkey power:" + allKey.power + "  temperature:"
					+ allKey.temperature + "  mode:" + allKey.mode
					+ "  temperatureShowMode:" + allKey.temperatureShowMode
					+ "  Swing:" + allKey.swing + "  light:" + allKey.light
					+ "  temperatureMode:" + allKey.temperatureMode
					+ "  temperatureShowMode:" + allKey.sleep);
			// Copies every data byte back so the next setKey patches the reported state rather
			// than the last command sent.
			data13 = res[4];
			data14 = res[5];
			data15 = res[6];
			data16 = res[7];
			data1 = res[8];
			data2 = res[9];
			data3 = res[10];
			data4 = res[11];
			data5 = res[12];
			data6 = res[13];
			data7 = res[14];
			data8 = res[15];
			data9 = res[16];
			data10 = res[17];
			data11 = res[18];
			data12 = res[19];
		}
		return allKey;
	}
}
