package com.iflytek.lab.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Posts work to the main thread, or to one background thread (postDelayed).
 */
public class Dispatch {
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile Dispatch sInstance;

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by postDelayed under the instance lock. Its background thread is started once
     * and never quit.
     */
    private Handler mWorkHandler;

    public static Dispatch getInstance() {
        if (sInstance == null) {
            synchronized (Dispatch.class) {
                if (sInstance == null) {
                    sInstance = new Dispatch();
                }
            }
        }
        return sInstance;
    }

    public void postByUIThread(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    public void postDelayedByUIThread(Runnable runnable, long delayMillis) {
        mUIHandler.postDelayed(runnable, delayMillis);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void runOnUIThread(Runnable runnable) {
        // Already on the main thread, so the work runs inline and is done before this call
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUIHandler.post(runnable);
        }
    }

    /** Runs on the background thread after the delay. */
    public synchronized void postDelayed(Runnable runnable, long delayMillis) {
        if (mWorkHandler == null) {
            HandlerThread thread = new HandlerThread("Dispatch");
            thread.start();
            mWorkHandler = new Handler(thread.getLooper());
        }
        mWorkHandler.postDelayed(runnable, delayMillis);
    }
}
