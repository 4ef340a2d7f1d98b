/*
 * Sends info, warning and error messages to Android's Log, or to System.out when LOG_MODE is JAVA,
 * under a tag, and drops them all while the shared static logOnFlag is false. Error messages also
 * get the caller's class, method and file position appended by traceInfo, which reads a freshly
 * built stack trace. LOG_MODE and traceFlag are compile-time constants, so only logOnFlag changes
 * at runtime.
 */
package com.obbetia;

import android.util.Log;

public class Logger {

	/**
	 * Public, so it can be switched directly or through setLogFlag; each log method checks it on
	 * every call.
	 */
	public static boolean logOnFlag = true;
	// 0: java log
	// 1: android log
	private static final int JAVA = 0;
	private static final int ANDROID = 1;
	private static final int LOG_MODE = ANDROID;
	private static final String TAG = "IOT";
	private static final int traceFlag = 1;

	public static void setLogFlag(boolean logFlag) {
		logOnFlag = logFlag;
	}

	/* this method is used to calculate the flow of the code based on log */
	// including class/filename and metho name.
	private static String traceInfo(String msg) {
		String functionName;
		Exception exception = new Exception(msg);
		StackTraceElement[] stackElements = exception.getStackTrace();
		if (stackElements != null) {
			// Frame 3 is the code that called e: frames 0 to 2 are traceInfo, e_ and e. For
			// example, Foo.bar calling Logger.e("x") yields "x" plus a line with
			// Foo.bar(Foo.java:N); calling the public e_ directly shifts frame 3 one level above
			// the caller.
			StackTraceElement stackElement = stackElements[3];
			String ste2 = "\n       " + stackElement.getClassName() + "."
					+ stackElement.getMethodName();

			// The branches give the same location suffix that StackTraceElement prints: native,
			// file plus line, file only, or unknown.
			if (stackElement.isNativeMethod()) {
				msg += ste2 + "(Native Method)";
			} else if (stackElement.getFileName() != null
					&& stackElement.getLineNumber() >= 0) {
				msg += ste2 + "(" + stackElement.getFileName() + ":"
						+ stackElement.getLineNumber() + ")";
			} else if (stackElement.getFileName() != null) {
				msg += ste2 + "(" + stackElement.getFileName() + ")";
			} else {
				msg += ste2 + "(Unknown Source)";
			}
			return msg;
		}

		return msg;
	}

	public static void i() {
		logInfo(TAG, "");
	}

	public static void i(Object obj) {
		// A null obj throws NullPointerException here, before logOnFlag is checked.
		logInfo(TAG, obj.toString());
	}

	public static void i(String msg) {
		logInfo(TAG, msg);
	}

	private static void logInfo(String tag, String msg) {
		if (logOnFlag == false)
			return;

		String namePlusMsg;
		if (traceFlag == 1) {
			namePlusMsg = msg;

		} else {
			namePlusMsg = msg;
		}

		if (JAVA == LOG_MODE) {
			System.out.println("[" + tag + "]" + namePlusMsg);
		} else {
			// Android output uses TAG rather than the tag parameter; every caller passes TAG, so
			// they match.
			Log.i(TAG, namePlusMsg);
		}
	}

	// default TAG is IOT
	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		logWarn(tag, msg);

	}

	private static void logWarn(String tag, String msg) {
		if (logOnFlag == false)
			return;

		if (LOG_MODE == JAVA) {
			System.out.println("[" + tag + "]" + msg);
		} else if (LOG_MODE == ANDROID) {
			Log.w(tag, msg);
		}
	}

	public static void e(String message) {
		e_(TAG, message);
	}

	public static void e(String tag, String message) {
		e_(tag, message);
	}

	public static void e_(String tag, String msg) {

		if (logOnFlag == false)
			return;

		String namePlusMsg;
		if (traceFlag == 1) {
			namePlusMsg = traceInfo(msg);

		} else {
			namePlusMsg = msg;
		}

		if (LOG_MODE == JAVA) {
			System.out.println("[" + tag + "]" + namePlusMsg);

		} else if (LOG_MODE == ANDROID) {
			Log.e(tag, namePlusMsg);
		}
	}

	public static void ir(byte[] aData) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(aData);
		// The logged text is the ShortBuffer's summary of position, limit and capacity, not the
		// values; it bypasses logOnFlag and LOG_MODE.
		Log.i(TAG, buffer.asShortBuffer().toString());
	}

	public static void main(String[] args) {

	}
}
