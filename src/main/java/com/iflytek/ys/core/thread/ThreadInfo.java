/*
 * Immutable pair of a loop thread's numeric ID and its name, both fixed at construction.
 */
package com.iflytek.ys.core.thread;

/**
 * 循环线程的标识：线程ID与线程名，用于 {@link AsyncHandler}
 */
public class ThreadInfo {
	private final int mThreadId;
	private final String mThreadName;

	public ThreadInfo(int threadId, String threadName) {
		mThreadId = threadId;
		mThreadName = threadName;
	}

	public int getThreadId() {
		return mThreadId;
	}

	public String getThreadName() {
		return mThreadName;
	}
}
