/*
 * Runnable that ResultDispatcher.postResult posts to hand a result to a listener; its fields are
 * untyped, so the type match rests on postResult's generic signature.
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

final class ResultPostTask implements Runnable {
    final IActionResultListener listener;
    final Object result;

    ResultPostTask(IActionResultListener resultListener, Object result) {
        this.listener = resultListener;
        this.result = result;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
