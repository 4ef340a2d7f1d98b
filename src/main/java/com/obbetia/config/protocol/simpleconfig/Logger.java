/*
 * Sends info, warning and error messages to android.util.Log through static methods, skipping them
 * while the shared static logOnFlag is false. Each public overload forwards to one helper per
 * level. The error helper also appends the calling class, method and source position, taken from a
 * freshly built stack trace. ir logs without checking the flag.
 */
package com.obbetia.config.protocol.simpleconfig;

import android.util.Log;

import java.nio.ByteBuffer;

public class Logger {
	private static final String TAG = "IOT";
	
	private static final int JAVA = 0;
	private static final int ANDROID = 1;

	private static final int LOG_MODE = ANDROID;
	private final static int traceFlag = 1;
	/**
	 * Public and mutable, and read on every i_, w_ and e_ call, so a change applies to the next
	 * message logged.
	 */
	public static boolean logOnFlag = true;
	
	/**
	 * Logger是否开启Log
	 */
	public static void setLogFlag(boolean isDebug) {
		Logger.logOnFlag = isDebug;
	}

	/**
	 * 跟踪信息，打印出调用堆栈等短距内有效信息
	 */
	private static String traceInfo(String message) {
		String info;
		// The exception is only built to capture the current stack and is never thrown; through
		// e(message) the frames are traceInfo, e_, e, then the caller.
		Exception exc = new Exception(message);
		StackTraceElement[] trace = exc.getStackTrace();
		// 调用堆栈第4层为上层的调用信息
		info = message + "\n       "
				+ trace[3].getClassName()
				+ "."
				+ trace[3].getMethodName()
				+ (trace[3].isNativeMethod() ? "(Native Method)"
						: (trace[3].getFileName() != null && trace[3]
								.getLineNumber() >= 0 ? "("
								+ trace[3].getFileName() + ":"
								+ trace[3].getLineNumber() + ")"
								: (trace[3].getFileName() != null ? "("
										+ trace[3].getFileName() + ")"
										: "(Unknown Source)"))) + "";

		return info;
	}

	/***************************************************************************
	 * Info
	 **************************************************************************/
	// 对无参数的提供一个默认方案
	public static void i() {
		i_(TAG, "");
	}

	public static void i(Object object) {
		// Throws NullPointerException for a null object.
		i_(TAG, object.toString());
	}

	// 打印普通日志
	public static void i(String message) {
		i_(TAG, message);
	}

	// 打印普通日志
	@SuppressWarnings("unused")
	private static void i_(String tag, String message) {
		if (logOnFlag) {
			String info = message;
			if (LOG_MODE == ANDROID) {
				Log.i(TAG, info);
			}
		}
	}

	/***************************************************************************
	 * Warning
	 **************************************************************************/

	// 打印警告日志
	public static void w(String message) {
		w_(TAG, message);
	}

	// 打印警告日志, 自由设置前缀
	public static void w(String tag, String message) {
		w_(tag, message);
	}

	// 打印警告日志
	private static void w_(String tag, String message) {
		if (logOnFlag) {
			String info = message;
			if (LOG_MODE == ANDROID) {
				Log.w(tag, info);
			}
		}
	}

	/***************************************************************************
	 * Error
	 **************************************************************************/
	// 打印错误日志
	public static void e(String message) {
		e_(TAG, message);
	}

	public static void e(String modular, String message) {
		e_(modular, message);
	}

	// 打印错误日志
	public static void e_(String modular, String message) {
		if (logOnFlag) {
			String info = traceInfo(message);
			if (LOG_MODE == ANDROID) {
				Log.e(modular, info);
			}
		}
	}

	/***************************************************************************
	 * Reserved
	 **************************************************************************/
	public static void ir(byte[] data){
		// The wrapped buffer shares the given array; ShortBuffer's toString describes position,
		// limit and capacity.
		ByteBuffer bb = ByteBuffer.wrap(data); 
		
		Log.i(TAG, bb.asShortBuffer().toString());
	}
	

	public static void main(String[] args) {

	}
}
