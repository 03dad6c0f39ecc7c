package com.iflytek.ys.core.resultlistener;

/**
 * 异步方法的回调接口
 *
 * @param <Result> 。
 */
public interface IResultListener<Result> {
    /**
     * 结果回调
     *
     * @param result   接口返回的结果
     * @param identify 接口标识
     */
    void onResult(Result result, long identify);

    /**
     * 异常回调
     *
     * @param errorNo   错误码
     * @param errorInfo 错误描述
     * @param identify  接口标识
     */
    void onError(String errorNo, String errorInfo, long identify);

    /**
     * Called when the request with this id is cancelled; it gets no result or error.
     */
    void onCancel(long identify);
}
