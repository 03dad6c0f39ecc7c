/*
 * Forwards each IResultListener callback, identify included, directly on the calling thread to an
 * optional base listener. Subclasses can override one callback and still pass the rest on.
 */
package com.iflytek.ys.core.resultlistener;

/**
 * 包装一个{@link IResultListener}，将回调直接转发给被包装的监听器（可为空）
 *
 * @param <T>
 */
public class ResultListenerWrapper<T> implements IResultListener<T> {
    private final IResultListener<T> mBase;

    /**
     * With no base, every callback is a no-op unless a subclass overrides it.
     */
    public ResultListenerWrapper() {
        this(null);
    }

    public ResultListenerWrapper(IResultListener<T> base) {
        this.mBase = base;
    }

    @Override
    public void onResult(final T result, final long identify) {
        if (mBase != null) {
            mBase.onResult(result, identify);
        }
    }

    @Override
    public void onError(final String errorNo, final String errorInfo, final long identify) {
        if (mBase != null) {
            mBase.onError(errorNo, errorInfo, identify);
        }
    }

    @Override
    public void onCancel(final long identify) {
        if (mBase != null) {
            mBase.onCancel(identify);
        }
    }
}
