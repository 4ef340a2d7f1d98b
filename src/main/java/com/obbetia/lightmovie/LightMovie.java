/*
 * Read-only holder for one cue as read from a light file.
 */
package com.obbetia.lightmovie;

/**
 * One cue of a light file: time as "hours:minutes:seconds:milliseconds" and the light value.
 */
public class LightMovie {

	private String time;
	private String value;

	public String getTime() {
		return time;
	}

	public String getValue() {
		return value;
	}
}
