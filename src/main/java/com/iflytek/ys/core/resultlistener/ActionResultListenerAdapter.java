/*
 * Does nothing on every callback, so callers can subclass it and override only the events they
 * need.
 */
package com.iflytek.ys.core.resultlistener;

/**
 * 默认的{@link IActionResultListener}空实现
 *
 * @param <T>
 */

public class ActionResultListenerAdapter<T> implements IActionResultListener<T> {

    @Override
    public void onResult(T result) {

    }

    @Override
    public void onError(String errorNo, String errorInfo) {

    }

    @Override
    public void onCancel() {

    }
}
