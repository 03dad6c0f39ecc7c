/*
 * Ignores every callback, including the identify value, so subclasses override only the
 * IResultListener events they care about.
 */
package com.iflytek.ys.core.resultlistener;

/**
 * 默认的{@link IResultListener}空实现
 *
 * @param <Result> 模型对象类
 */

public class ResultListenerAdapter<Result> implements IResultListener<Result> {

    @Override
    public void onResult(Result result, long identify) {

    }

    @Override
    public void onError(String errorNo, String errorInfo, long identify) {

    }

    @Override
    public void onCancel(long identify) {

    }
}
