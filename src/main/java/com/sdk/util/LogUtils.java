/*
 * Logs debug and error messages under one fixed tag, and each call is gated by the caller's show
 * flag.
 */
package com.sdk.util;

import android.util.Log;

public class LogUtils {

	public static final String TAG = "EvdavelSdk";

	/**
	 * Nothing is logged when show is false.
	 */
	public static void d(boolean show, String msg) {
		if (show) Log.d(TAG, msg);
	}

	public static void e(boolean show, String msg) {
		if (show) Log.e(TAG, msg);
	}
}
