/*
 * Mutable cue holder whose time is already a count of milliseconds.
 */
package com.obbetia.lightmovie;

/**
 * One cue with its time in milliseconds; getLightTag's JSON of these is read back by the player
 * as com.smarthome.tools.SHTimeAxisUnit, so the field names are shared.
 */
public class LightMovieMill {

	/**
	 * Milliseconds as a long; for example, a cue at 1 second 500 milliseconds holds 1500.
	 */
	private long time;
	private String value;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
