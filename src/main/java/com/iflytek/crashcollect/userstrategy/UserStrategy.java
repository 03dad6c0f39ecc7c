package com.iflytek.crashcollect.userstrategy;

/** What the app allows the collector to do. */
public final class UserStrategy {

	/**
	 * True by default. It is volatile so a change made on one thread is seen on others.
	 */
	private static volatile boolean enableShrinkHawProcess = true;

	private UserStrategy() {
	}

	public static boolean isEnableShrinkHawProcess() {
		return enableShrinkHawProcess;
	}
}
