/*
 * Wraps one OkHttp call so callers can cancel it through the common handler type; a null call
 * counts as already cancelled.
 */
package com.iflytek.lab.handler;

import okhttp3.Call;

/**
 * Cancels an OkHttp call.
 */
public class NetworkHandler extends CallHandler {
    private final Call mCall;

    public NetworkHandler(Call call) {
        mCall = call;
    }

    @Override
    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public boolean isCanceled() {
        return mCall == null || mCall.isCanceled();
    }
}
