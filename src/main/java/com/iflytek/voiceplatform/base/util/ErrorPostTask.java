/*
 * Runnable that ResultDispatcher posts to deliver an error code and message to a listener; the
 * values are fixed at construction, and a null listener is ignored.
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

final class ErrorPostTask implements Runnable {
    final IActionResultListener listener;
    final String code;
    final String message;

    ErrorPostTask(IActionResultListener listener, String code, String message) {
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
