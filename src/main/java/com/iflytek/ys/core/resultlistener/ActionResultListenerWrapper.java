/*
 * Passes each callback straight through, on the calling thread, to an optional base listener. With
 * no base, as from the no-argument constructor, every callback is dropped.
 */
package com.iflytek.ys.core.resultlistener;

/**
 * 包装一个{@link IActionResultListener}，将回调直接转发给被包装的监听器（可为空）
 *
 * @param <T>
 */
public class ActionResultListenerWrapper<T> implements IActionResultListener<T> {
    private final IActionResultListener<T> mBase;

    /**
     * With no base, each callback does nothing unless a subclass overrides it.
     */
    public ActionResultListenerWrapper() {
        this(null);
    }

    public ActionResultListenerWrapper(IActionResultListener<T> base) {
        this.mBase = base;
    }

    @Override
    public void onResult(final T result) {
        if (mBase != null) {
            mBase.onResult(result);
        }
    }

    @Override
    public void onError(final String errorNo, final String errorInfo) {
        if (mBase != null) {
            mBase.onError(errorNo, errorInfo);
        }
    }

    @Override
    public void onCancel() {
        if (mBase != null) {
            mBase.onCancel();
        }
    }
}
