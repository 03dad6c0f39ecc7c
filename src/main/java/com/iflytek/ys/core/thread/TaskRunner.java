/*
 * Lazily creates and caches two handlers: one on the main looper and one on a single
 * background-priority loop thread made by AsyncExecutor. The synchronized getters ensure each
 * handler is created only once.
 */
package com.iflytek.ys.core.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * 任务投递：主线程 Handler 与一个公共后台循环线程的 Handler
 */
public class TaskRunner {
	private static final int BACK_THREAD_ID = 0x7a5c;
	private static final String BACK_THREAD_NAME = "TaskRunner-back";

	private static Handler sUIHandler;
	private static Handler sBackHandler;

	public static synchronized Handler getUIHandler() {
		if (sUIHandler == null) {
			sUIHandler = new Handler(Looper.getMainLooper());
		}
		return sUIHandler;
	}

	public static synchronized Handler getBackHandler() {
		if (sBackHandler == null) {
			// Everything posted through this handler runs one task at a time on that single
			// thread.
			sBackHandler = new Handler(AsyncExecutor.createLoopThread(BACK_THREAD_ID,
					BACK_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND).getLooper());
		}
		return sBackHandler;
	}
}
