/*
 * Delivers results, errors and cancellations to an IActionResultListener in one of two ways. The
 * notify methods call the listener at once on the calling thread, and the post methods deliver
 * later through the handler from TaskRunner.getUIHandler(). Both ignore a null listener: the
 * notify methods check it directly, and the posted tasks check it when they run.
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.thread.TaskRunner;

public class ResultDispatcher {
    public static void notifyCancel(IActionResultListener<?> resultListener) {
        if (resultListener != null) {
            resultListener.onCancel();
        }
    }

    public static <T> void notifyResult(IActionResultListener<T> resultListener, T result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    public static void notifyError(IActionResultListener<?> resultListener, String code, String message) {
        if (resultListener != null) {
            resultListener.onError(code, message);
        }
    }

    public static void postCancel(IActionResultListener<?> resultListener) {
        // The task is posted even for a null listener; only its delivery is skipped.
        TaskRunner.getUIHandler().post(new CancelPostTask(resultListener));
    }

    public static <T> void postResult(IActionResultListener<T> resultListener, T result) {
        TaskRunner.getUIHandler().post(new ResultPostTask(resultListener, result));
    }

    public static void postError(IActionResultListener<?> resultListener, String code, String message) {
        TaskRunner.getUIHandler().post(new ErrorPostTask(resultListener, code, message));
    }
}
