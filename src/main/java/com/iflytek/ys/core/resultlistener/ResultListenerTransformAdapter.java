/*
 * Lets an IActionResultListener stand where an IResultListener is expected. It forwards each
 * callback on the calling thread and drops the identify argument. A null base drops every
 * callback.
 */
package com.iflytek.ys.core.resultlistener;

/**
 * 将{@link IActionResultListener}适配为{@link IResultListener}
 * 回调时去除{@link IResultListener}中的ID参数，
 *
 * @param <T>
 */
public class ResultListenerTransformAdapter<T> implements IResultListener<T> {
    private final IActionResultListener<T> mBase;

    public ResultListenerTransformAdapter(IActionResultListener<T> base) {
        this.mBase = base;
    }

    @Override
    public void onResult(final T result, long identify) {
        if (mBase != null) {
            mBase.onResult(result);
        }
    }

    @Override
    public void onError(final String errorNo, final String errorInfo, long identify) {
        if (mBase != null) {
            mBase.onError(errorNo, errorInfo);
        }
    }

    @Override
    public void onCancel(long identify) {
        if (mBase != null) {
            mBase.onCancel();
        }
    }
}
