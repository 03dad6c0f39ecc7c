package com.iflytek.ys.core.thread;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * 异步执行器
 * 
 */
public class AsyncExecutor {
	
	/**
	 * 实例化循环线程
	 * 
	 * @return
	 */
	public static HandlerThread createLoopThread(int threadId, String threadName,
			int priority) {
		// Returns the loop thread cached under threadId if it is still alive; otherwise a new one
		// is started under that id, so name and priority only take effect when a thread is
		// created.
		return ThreadPool.getHandlerThread(threadId, threadName, priority);
	}
	
	/**
	 * Send this job into the default ThreadPool
	 * ({@link ThreadPool#getDefaultThreadPool()}).
	 * 
	 * @param runnable
	 *            {@link Runnable} object.
	 */
	public static void execute(Runnable runnable) {
		executeJob(runnable, false);
	}

	/**
	 * Send this job into a ThreadPool chosen by cachedThread.<BR>
	 * <UL>
	 * <LI>if cachedThread is true, the job will send to the {@link ThreadPool#getCachedThreadPool()}
	 * <LI>if not, send to the {@link ThreadPool#getDefaultThreadPool()}
	 * </UL>
	 * 
	 * @param runnable
	 *            {@link Runnable} object.
	 * @param cachedThread
	 *            Choose a type of {@link ThreadPool} by the point.
	 */
	public static void execute(Runnable runnable, boolean cachedThread) {
		executeJob(runnable, cachedThread);
	}

	private static void executeJob(Runnable runnable, boolean cachedThread) {
	  // Both pools are created lazily on first request and then shared by every caller of this
	  // class.
	  Executor executor = getExcutor(cachedThread);
		executor.execute(runnable);
	}
	
	/**
	 * 获取线程池
	 * 
	 * @param cachedThread
	 * @return
	 */
	public static Executor getExcutor(boolean cachedThread) {
		return cachedThread ? ThreadPool.getCachedThreadPool()
				: ThreadPool.getDefaultThreadPool();
	}
}
