/*
 * Wraps android.util.Log behind one process-wide switch: each v, d, i, w and e overload forwards
 * to the matching Log method only while mLoggingEnabled is true. Otherwise it writes nothing and
 * returns 0. The switch starts false, so nothing is logged until setDebugLogging(true) is called.
 */
package com.iflytek.drip.apigateway.log;

import android.util.Log;

public class ApiLog {
	public static String Tag = "ApiLog";
	/**
	 * Static, so one setDebugLogging call changes the behaviour of every caller in the process at
	 * once.
	 */
	protected static boolean mLoggingEnabled = false;

	public static void setDebugLogging(boolean enabled) {
		mLoggingEnabled = enabled;
	}


	public static boolean isDebugLogging() {
		return mLoggingEnabled;
	}
	   public static int v(String tag, String msg) {
	        // When enabled, returns whatever Log.v returns; the 0 returned while disabled means
	        // nothing was written.
	        return mLoggingEnabled ? Log.v(tag, msg) : 0;
	    }

	    public static int v(String tag, String msg, Throwable tr) {
	        return mLoggingEnabled ? Log.v(tag, msg, tr) : 0;
	    }

	    public static int d(String tag, String msg) {
	        return mLoggingEnabled ? Log.d(tag, msg) : 0;
	    }

	    public static int d(String tag, String msg, Throwable tr) {
	        return mLoggingEnabled ? Log.d(tag, msg, tr) : 0;
	    }

	    public static int i(String tag, String msg) {
	        return mLoggingEnabled ? Log.i(tag, msg) : 0;
	    }

	    public static int i(String tag, String msg, Throwable tr) {
	        return mLoggingEnabled ? Log.i(tag, msg, tr) : 0;
	    }

	    public static int w(String tag, String msg) {
	        return mLoggingEnabled ? Log.w(tag, msg) : 0;
	    }

	    public static int w(String tag, String msg, Throwable tr) {
	        return mLoggingEnabled ? Log.w(tag, msg, tr) : 0;
	    }

	    public static int w(String tag, Throwable tr) {
	        return mLoggingEnabled ? Log.w(tag, tr) : 0;
	    }

	    public static int e(String tag, String msg) {
	        return mLoggingEnabled ? Log.e(tag, msg) : 0;
	    }

	    public static int e(String tag, String msg, Throwable tr) {
	        return mLoggingEnabled ? Log.e(tag, msg, tr) : 0;
	    }
	 
}
