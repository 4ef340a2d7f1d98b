/*
 * Shared constants for stream quality types, connection defaults and display aspect ratios.
 */
package com.bean;

public final class VideoDef {
	
	public static final int STREAM_TYPE_INVALID = -1;
	
	public static final int STREAM_TYPE_LD = 0;
	public static final int STREAM_TYPE_SD = 1;
	public static final int STREAM_TYPE_HD = 2;
	
	public static final int STREAM_TYPE_PLAYBACK = 3;
	
	public static final int DEFAULT_TIMEOUT = 25000;
	public static final int DEFAULT_CONNECT_TIMES = 5;
	
	/**
	 * Width over height, about 1.333; the HD ratio below is about 1.778.
	 */
	public static final float STREAM_RATIO_LD = 4.f/3.f;
	
	public static final float STREAM_RATIO_HD = 16.f/9.f;
	
	/**
	 * Doorbell ratios are the inverses, giving portrait frames of 0.75 and 0.5625.
	 */
	public static final float DOORBELL_RATIO_LD = 3.f/4.f;
	public static final float DOORBELL_RATIO_HD = 9.f/16.f;
	
	
}
