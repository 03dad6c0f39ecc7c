/*
 * Installs a message logger on the main Looper that times each dispatched message. The logger logs
 * the main thread's stack when a message takes 20 ms or more. Looper prints a line starting with
 * START before each message and END after it. Calling start() replaces any logger set earlier.
 */
package com.iflytek.lab.util;

import android.os.Looper;
import android.util.Log;
import android.util.Printer;

public class BlockDetectByPrinter {
	public static void start() {
		Looper.getMainLooper().setMessageLogging(new Printer() {
			private static final String START = ">>>>> Dispatching";
			private static final String END = "<<<<< Finished";
			// Shared between the START and END calls; both arrive on the main thread, one after
			// the other.
			long start;

			@Override
			public void println(String x) {
				if (x.startsWith(START)) {
					start = System.currentTimeMillis();
				}
				if (x.startsWith(END)) {
					long cost = System.currentTimeMillis() - start;
					boolean isBlock = cost >= 20;
					if (isBlock) {
						StringBuilder sb = new StringBuilder();
						sb.append("耗时: "+cost+"毫秒\n");
						
						StackTraceElement[] stackTrace = Looper.getMainLooper()
								.getThread().getStackTrace();
						for (StackTraceElement s : stackTrace) {
							sb.append(s.toString() + "\n");
						}
						Log.e("TAG", sb.toString());
					}
				}
			}
		});
	}
}
