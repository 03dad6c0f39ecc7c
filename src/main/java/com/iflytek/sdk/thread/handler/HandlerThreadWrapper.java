package com.iflytek.sdk.thread.handler;

import android.os.Handler;
import android.os.HandlerThread;

/** Starts a named HandlerThread and hands out a Handler on its looper. */
public class HandlerThreadWrapper {

    /**
     * Final so the thread started in the constructor is the one whose looper every Handler uses.
     */
    private final HandlerThread thread;
    private Handler handler;

    public HandlerThreadWrapper(String name) {
        thread = new HandlerThread(name);
        thread.start();
    }

    /**
     * Synchronized so concurrent first calls create just one Handler; getLooper waits until the
     * started thread has its looper.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
