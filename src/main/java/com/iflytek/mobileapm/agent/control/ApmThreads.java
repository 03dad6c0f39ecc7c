/*
 * Holds the process-wide handlers and executor the agent runs work on. Each getter lazily creates
 * its object under the class lock on first use, and each setter replaces it. A setter called
 * before the first getter therefore decides which looper or executor is used.
 */
package com.iflytek.mobileapm.agent.control;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.sdk.thread.ctl.ThreadPool;
import com.iflytek.sdk.thread.handler.HandlerThreadWrapper;

import java.util.concurrent.ExecutorService;

public final class ApmThreads {
    private static volatile Handler loopHandler;
    private static volatile Handler writerHandler;
    private static volatile Handler mainHandler;
    private static volatile ExecutorService executor;

    /**
     * Throws so that even reflective construction fails; the class is used only through its static
     * members.
     */
    private ApmThreads() {
        throw new InstantiationError("Must not instantiate this class");
    }

    public static synchronized void setLoopLooper(Looper looper) {
        loopHandler = new Handler(looper);
    }

    public static synchronized void setWriterLooper(Looper looper) {
        writerHandler = new Handler(looper);
    }

    public static synchronized void setExecutor(ExecutorService executor) {
        ApmThreads.executor = executor;
    }

    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Falls back to the default executor from ThreadPool when none was supplied.
            executor = ThreadPool.getDefaultExecutor();
        }

        return executor;
    }

    public static synchronized Handler getLoopHandler() {
        if (loopHandler == null) {
            // Lazily builds a handler through createHandler with the thread name "loop".
            loopHandler = createHandler("loop");
        }
        return loopHandler;
    }

    public static synchronized Handler getWriterHandler() {
        if (writerHandler == null) {
            writerHandler = createHandler("writer");
        }

        return writerHandler;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    private static Handler createHandler(String threadName) {
        return new HandlerThreadWrapper(threadName).getHandler();
    }
}
