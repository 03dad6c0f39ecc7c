/*
 * Posts each IResultListener callback, with its identify value, to TaskRunner's UI handler, so the
 * wrapped listener runs on that handler's thread rather than the caller's. A null wrapped listener
 * means nothing is posted.
 */
package com.iflytek.ys.core.resultlistener;

import com.iflytek.ys.core.thread.TaskRunner;

/**
 * 将{@link IResultListener}的结果回调通过Handler.post(Runnable)
 * 投递到主线程（UI Thread） （使用{@link TaskRunner#getUIHandler()}填入Handler）
 *
 * @param <T>
 */
public class ResultListenerUIDelivery<T> implements IResultListener<T> {
    private final IResultListener<T> mListener;

    public ResultListenerUIDelivery(IResultListener<T> listener) {
        this.mListener = listener;
    }

    @Override
    public void onResult(final T result, final long identify) {
        if (mListener != null) {
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onResult(result, identify);
                }
            });
        }
    }

    @Override
    public void onError(final String errorNo, final String errorInfo, final long identify) {
        if (mListener != null) {
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errorNo, errorInfo, identify);
                }
            });
        }
    }

    @Override
    public void onCancel(final long identify) {
        if (mListener != null) {
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCancel(identify);
                }
            });
        }
    }
}
