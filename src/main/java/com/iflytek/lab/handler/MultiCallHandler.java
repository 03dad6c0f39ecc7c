package com.iflytek.lab.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the handlers of several requests; cancel cancels each, and a handler added after the
 * cancel is cancelled at once.
 */
public class MultiCallHandler extends CallHandler {
    private final List<CallHandler> mHandlers = new ArrayList<>();
    private boolean mCanceled;

    public synchronized void addCallHandler(CallHandler handler) {
        if (handler == null) {
            return;
        }
        // Once cancelled, a late handler is cancelled here instead of kept, so none outlives the
        // cancel.
        if (mCanceled) {
            handler.cancel();
        } else {
            mHandlers.add(handler);
        }
    }

    @Override
    public synchronized void cancel() {
        mCanceled = true;
        for (CallHandler handler : mHandlers) {
            handler.cancel();
        }
        // Cleared so that a second cancel does not cancel the same handlers again.
        mHandlers.clear();
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }
}
