/*
 * Runs binding work for BindManager on a dedicated background HandlerThread, which the
 * one-argument constructor creates and starts before the Handler is bound to its Looper.
 * MSG_DEVICE_BIND calls handleBinding(true) and MSG_DEVICE_BIND_RETRY calls handleBinding(false),
 * so both run off the caller's thread. Once its thread is quit this handler cannot run again, and
 * BindManager replaces it with a new instance.
 */
package com.iflytek.dripdevicebinding.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class BindHandler extends Handler {
    private HandlerThread mHandlerThread;
    private BindManager mManager;
    final static int MSG_DEVICE_BIND = 1;
    final static int MSG_DEVICE_BIND_RETRY = 2;
    private static final String DEFAULT_HANDLER_THREAD_NAME = "DeviceBindingHandlerThread";
    private static final String TAG = "BindHandler";

    BindHandler(BindManager bindMgr) {
        this(bindMgr, createDefaultHandlerThread());
    }

    private BindHandler(BindManager bindMgr, HandlerThread thread) {
        super(thread.getLooper());
        mManager = bindMgr;
        mHandlerThread = thread;
    }

    private static HandlerThread createDefaultHandlerThread() {
        HandlerThread thread = new HandlerThread(DEFAULT_HANDLER_THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread;
    }

    /**
     * Quitting the Looper drops any queued bind or retry messages and ends the thread permanently.
     */
    public void quitHandlerThread() {
        if (mHandlerThread != null && isHandlerThreadAlive()) {
            mHandlerThread.getLooper().quit();
        }
    }

    public boolean isHandlerThreadAlive() {
        return mHandlerThread.isAlive();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) return;
        switch (msg.what) {
            case MSG_DEVICE_BIND:
                mManager.handleBinding(true);
                break;
            case MSG_DEVICE_BIND_RETRY:
                mManager.handleBinding(false);
                break;
            default:
        }
    }
}
