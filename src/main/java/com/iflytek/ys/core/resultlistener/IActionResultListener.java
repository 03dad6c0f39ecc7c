/*
 * Generic over the result type, so the same interface serves the Boolean delete result and the
 * voice page query.
 */
package com.iflytek.ys.core.resultlistener;

/**
 * 异步操作的结果回调：结果、错误（错误码与描述）或取消
 *
 * @param <T> 结果类型
 */
public interface IActionResultListener<T> {
    void onResult(T result);

    void onError(String errorNo, String errorInfo);

    void onCancel();
}
