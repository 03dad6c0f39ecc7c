/*
 * Runs background work on a shared pool and reports completion on the main thread. getInstance
 * lazily builds one instance holding three things: a five-thread pool with an unbounded queue, a
 * single-thread executor for work that must run in order, and a main-looper Handler. execute with
 * runnables wraps them in CommonRunnable, which runs them in turn on one pool thread and then
 * posts the callback. execute with a ReturnTask wraps it in ReturnTaskWrapper, which posts either
 * the result or the Throwable.
 */
package com.iflytek.lab.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程执行器
 */
public class CommonExecutor {
    private static final String TAG = "CommonExecutor";
    /**
     * 核心线程数量大小
     */
    private static final int CORE_THREAD_COUNT = 5;

    private Executor singleExecutor = null;

    private Handler mHandler;
    private Executor mExecutor;
    private static CommonExecutor mInstance = null;

    // 单例模式
    private CommonExecutor() {
        mHandler = new Handler(Looper.getMainLooper());
        // Core and maximum sizes are both 5 and the queue has no bound, so extra tasks wait in the
        // queue instead of adding threads. The 10 ms keep-alive does not retire core threads
        // unless core time-out is enabled.
        mExecutor = new ThreadPoolExecutor(CORE_THREAD_COUNT,
                CORE_THREAD_COUNT, 10L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Tasks from executeSingle run one at a time in the order submitted, apart from the pool.
        singleExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取CommonExecutor的实例
     * 
     * @return CommonExecutor
     */
    public static CommonExecutor getInstance() {
        if (mInstance == null) {
            synchronized (CommonExecutor.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one instance.
                if (mInstance == null) {
                    mInstance = new CommonExecutor();
                }
            }
        }
        return mInstance;
    }

    /**
     * 执行任务
     * 
     * @param run
     */
    public static void execute(Runnable... run) {
        // A null callback means nothing is posted when the runnables finish.
        execute(null, run);
    }

    /**
     * 任务执行完毕后回调执行complete
     * 
     * @param callback
     * @param run
     */
    public static void execute(OnExecuteCompleteListener callback,
            Runnable... run) {
        // A null or empty argument list submits nothing, and no callback fires.
        if (run != null && run.length != 0) {
            // All runnables from one call share a single pool thread, so they run in argument
            // order, not in parallel.
            getInstance().mExecutor.execute(getInstance()
                    .new CommonRunnable(callback, run));
        }
    }

    /**
     * 异步顺序执行
     * @param run
     */
    public static void executeSingle(Runnable run) {
        getInstance().singleExecutor.execute(run);
    }

    /**
     * 等待结果执行
     * @param <T>
     * @param task
     * @param listener
     */
    public static <T> void execute(ReturnTask<T> task,
            OnExecuteCompleteListener2<T> listener) {
        if (task != null) {
            getInstance().mExecutor.execute(getInstance().new ReturnTaskWrapper<T>(task,
                    listener));
        }
    }

    private class CommonRunnable implements Runnable {
        private List<Runnable> mRunnable = new ArrayList<Runnable>();

        private OnExecuteCompleteListener mListener;

        public CommonRunnable(OnExecuteCompleteListener listener,
                Runnable... run) {
            // Null entries are dropped: execute(a, null, b) runs a and then b.
            for (Runnable r : run) {
                if (r != null) {
                    mRunnable.add(r);
                }
            }
            mListener = listener;
        }

        @Override
        public void run() {
            // 运行任务
            Logging.v(TAG, "running task begin ...");
            // A runnable that throws stops the rest of the list, and the listener is not posted.
            for (Runnable r : mRunnable) {
                r.run();
            }
            Logging.v(TAG, "running task end, and post the result");
            // 完成后通知主线程
            if (mListener != null) {
                // Posting through the main-looper Handler makes onExecuteComplete run on the UI
                // thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onExecuteComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * 这是一个空实现，当线程执行complete时候运行空任务即可
     */
    public static class DoNothing implements Runnable {
        @Override
        public void run() {

        }
    }

    /**
     * 执行完毕的回调
     */
    public interface OnExecuteCompleteListener {
        void onExecuteComplete();
    }

    /**
     * 异步返回数据的监听者
     *
     * @param <T>
     */
    public interface OnExecuteCompleteListener2<T> {
        /**
         * On success, result holds the value and tx is null; on failure, result is null and tx is
         * the caught Throwable.
         */
        void onExecuteComplete(boolean success, T result, Throwable tx);
    }

    /**
     * 等待结果返回的包装类
     * 
     * @param <T> 泛型
     */
    private class ReturnTaskWrapper<T> implements Runnable {

        private final ReturnTask<T> task;
        private final OnExecuteCompleteListener2<T> listener;

        public ReturnTaskWrapper(ReturnTask<T> task,
                OnExecuteCompleteListener2<T> listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Catching Throwable turns errors as well as exceptions into a failure callback
            // instead of ending the pool thread's task abruptly.
            try {
                Logging.d(TAG, "task: <" + task.getTaskName() + ">: start");
                T res = task.run();
                Logging.d(TAG, "task: <" + task.getTaskName() + ">: finished");

                dispatch(true, res, null);

            } catch (Throwable tx) {
                Logging.d(TAG, "task: <" + task.getTaskName() + ">: exception: "
                        + tx);

                dispatch(false, null, tx);
            }
        }

        private void dispatch(final boolean success, final T result,
                final Throwable tx) {
            // The listener is checked on the main thread; with a null listener, the task runs only
            // for its side effects.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExecuteComplete(success, result, tx);
                    }
                }
            });

        }
    }

    /**
     * run executes on a pool thread, and getTaskName is called for every log line around it.
     */
    public abstract static interface ReturnTask<T> {
        /**
         * 返回任务的名字
         * @return
         */
        String getTaskName();

        /**
         * 返回一个结果，该方法会在同步后台线程中运行
         * @return
         * @throws Exception
         */
        T run() throws Exception;
    }
}
