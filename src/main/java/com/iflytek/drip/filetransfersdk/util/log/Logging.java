/*
 * Wrapper over android.util.Log that drops every message unless setDebugLogging(true) has been
 * called; it starts off. Messages go through String.valueOf, so a null message is logged as
 * "null". The flag is global, so it affects every caller.
 */
package com.iflytek.drip.filetransfersdk.util.log;

import android.util.Log;

public final class Logging {

	private static boolean debugLogging = false;

	private Logging() {
	}

	public static void setDebugLogging(boolean debug) {
		debugLogging = debug;
	}

	public static boolean isDebugLogging() {
		return debugLogging;
	}

	public static void d(String tag, String msg) {
		if (debugLogging) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debugLogging) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (debugLogging) {
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (debugLogging) {
			Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (debugLogging) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
