package com.iflytek.lab.net;

/**
 * Follows one request: onStart, then onResponse or onFailure, then onFinish.
 */
public interface CallTracer {
    void onStart();

    void onResponse(Object result);

    void onFailure();

    /**
     * Called on the main thread, right after the callback's onFinish.
     */
    void onFinish();
}
