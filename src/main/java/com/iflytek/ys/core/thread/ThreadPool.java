/*
 * Holds process-wide, lazily created executors and a cache of looper threads keyed by an int id.
 * The bounded default pool hands tasks it cannot accept to the unbounded cached pool through the
 * shared rejection handler, and both pools name their threads from one shared counter. All getters
 * and release are synchronized on the class, so lazy creation and the thread map are guarded by
 * one lock.
 */
package com.iflytek.ys.core.thread;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.iflytek.ys.core.util.log.Logging;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 * 
 */
public final class ThreadPool {
  
	/** 最大同时运行任务数 */
  private static final int MAX_FIXED_POOL_SIZE = 8;
  
  /** 核心并发数 */
  private static final int MAX_FIXED_CORE_POOL_SIZE = 4;

  /** 普通类型线程池的线程保存活跃（时间单位毫秒）. */
  private static final long FIXED_EXECUTOR_KEEPALIVE_TIME = 5000;

  /** 最大任务队列容量 */
  private static final int MAX_QUEUE_TASK_COUNT = 8;

  /** 缓存线程池的线程保存活跃（时间单位毫秒）. */
  private static final long CACHED_EXECUTOR_KEEPALIVE_TIME = 10000;

  /** 普通类型的线程池. */
  private static Executor mFixedThreadExecutor;

  /** 立即启动类型的线程池. */
  private static Executor mCachedThreadExecutor;

  /** 线程工厂，线程名为"iFlyIME #"加序号. */
  private static final ThreadFactory sThreadFactory = new ThreadFactory() {

    /** 线程计数器. */
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      // The counter is shared by both pools, so thread numbers never repeat across them.
      return new Thread(r, "iFlyIME #" + mCount.getAndIncrement());
    }
  };

  /** 拒绝执行句柄，被拒绝的任务转交缓存线程池执行. */
  private static final RejectedExecutionHandler sRejectedHandler = new RejectedExecutionHandler() {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
      if (Logging.isDebugLogging()) {
        Logging.w("ThreadPool", "rejectedExecution, execute in cached executor");
      }
      // Runs on the submitting thread; the cached pool has no thread limit, so the task still runs
      // on a new or idle thread instead of being lost.
      getCachedThreadPool().execute(r);
    }
  };

  private static synchronized HandlerThread getThread(int threadId, String name, int priority) {
    if (mThreads == null)
      mThreads = new SparseArray<HandlerThread>();

    HandlerThread handlerThread = mThreads.get(threadId);
    boolean isNull = handlerThread == null;
    boolean isAlive = !isNull && handlerThread.isAlive();
    // A dead or missing entry is replaced; a live one is returned as is, ignoring the new name and
    // priority, e.g. a second call with id 1 and name "b" returns the thread first named "a".
    if (isNull || !isAlive) {
      handlerThread = new HandlerThread(name, priority);
      handlerThread.start();
      mThreads.put(threadId, handlerThread);
    }
    return handlerThread;
  }

  // 实例化循环线程
  public static HandlerThread getHandlerThread(int threadId, String name, int priority) {
    return getThread(threadId, name, priority);
  }

  private static final String TAG = "ThreadPool";

  /** 循环线程缓存，按线程ID索引. */
  private static SparseArray<HandlerThread> mThreads;

  /**
   * 获取普通执行器.
   * <p>
   * 核心线程数为Runtime可用处理器数与{@link #MAX_FIXED_CORE_POOL_SIZE}中的较小值，
   * 任务队列满时由{@link #sRejectedHandler}转交缓存线程池执行.
   * </p>
   * 
   * @return Executor 执行器
   */
  public static synchronized Executor getDefaultThreadPool() {
    if (mFixedThreadExecutor == null) {
      int nCPU = Runtime.getRuntime().availableProcessors();
      // Example: 8 processors give 4 core threads; while all tasks stay busy, the first 4 start
      // core threads, the next 8 wait in the queue, the next 4 start extra threads up to 8, and
      // the 17th is rejected to the cached pool.
      nCPU = Math.min(nCPU, MAX_FIXED_CORE_POOL_SIZE);
      mFixedThreadExecutor = new ThreadPoolExecutor(
          nCPU,
          MAX_FIXED_POOL_SIZE,
          FIXED_EXECUTOR_KEEPALIVE_TIME,
          TimeUnit.MILLISECONDS,
          new ArrayBlockingQueue<Runnable>(MAX_QUEUE_TASK_COUNT),
          sThreadFactory, sRejectedHandler);
    }
    return mFixedThreadExecutor;
  }

  /**
   * 获取立即执行类型的执行器.
   * <p>
   * 创建一个根据需求创建新线程的线程池，但会在先前构建的线程可用时重用它。调用
   * {@code execute} 将重用以前构造的线程（如果线程可用）。如果现有线程没有可用的，则创建一个新线程并添加到池中。终止并从缓存中移除那些已有 10 秒钟未被使用的线程。
   * </p>
   * <p>
   * 该方法主要用于执行大量短时间异步任务。<br />
   * 弊端：如果当前无空闲线程可用，同时有新任务需要执行，则一定创建新的线程来执行。
   * 因此，消耗资源的异步任务，请谨慎使用.
   * </p>
   * 
   * @return Executor
   */
  public static synchronized Executor getCachedThreadPool() {
    if (mCachedThreadExecutor == null) {
      // No core threads and a handoff queue: each task goes to an idle thread or a new one, and
      // idle threads exit after 10 seconds.
      mCachedThreadExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
          CACHED_EXECUTOR_KEEPALIVE_TIME, TimeUnit.MILLISECONDS,
          new SynchronousQueue<Runnable>(), sThreadFactory);
    }
    return mCachedThreadExecutor;
  }

  /**
   * 释放循环线程
   * 
   */
  @Deprecated
  public static synchronized void release() {
    if (mThreads != null) {
      int size = mThreads.size();
      for (int i=0;i<size;i++) {
        Looper looper = mThreads.valueAt(i).getLooper();
        if (looper != null) {
          looper.quit();
        }
      }
      // The map is dropped after every looper is quit, so the next getHandlerThread call builds a
      // fresh map and new threads.
      mThreads.clear();
      mThreads = null;
    } 
  }
}
