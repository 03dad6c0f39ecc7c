/*
 * Forwards each IActionResultListener callback to a wrapped listener, but runs it later on
 * TaskRunner's UI handler instead of the calling thread. Each call posts one Runnable. A null
 * wrapped listener makes every callback a no-op, and nothing is posted.
 */
package com.iflytek.ys.core.resultlistener;

import com.iflytek.ys.core.thread.TaskRunner;

/**
 * 将{@link IActionResultListener}的结果回调通过Handler.post(Runnable)
 * 投递到主线程（UI Thread） （使用{@link TaskRunner#getUIHandler()}填入Handler）
 *
 * @param <T>
 */
public class ActionResultListenerUIDelivery<T> implements IActionResultListener<T> {
    private final IActionResultListener<T> mListener;

    public ActionResultListenerUIDelivery(IActionResultListener<T> listener) {
        this.mListener = listener;
    }

    @Override
    public void onResult(final T result) {
        // The result is final so the posted Runnable can capture it. The wrapped listener sees it
        // only after this method has returned, in post order with the other callbacks.
        if (mListener != null) {
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onResult(result);
                }
            });
        }
    }

    @Override
    public void onError(final String errorNo, final String errorInfo) {
        if (mListener != null) {
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errorNo, errorInfo);
                }
            });
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCancel();
                }
            });
        }
    }
}
