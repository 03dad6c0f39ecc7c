/*
 * Runnable that ResultDispatcher posts to deliver a cancellation to a listener, ignoring a null
 * listener.
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

final class CancelPostTask implements Runnable {
    final IActionResultListener listener;

    CancelPostTask(IActionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
