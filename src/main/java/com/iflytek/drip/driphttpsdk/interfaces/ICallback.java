package com.iflytek.drip.driphttpsdk.interfaces;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.response.Response;

import java.net.HttpURLConnection;

/**
 * 请求回调接口
 * @param <T> 结果类型
 */
public interface ICallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(T result, Response<T> reponse);

    /**
     * 请求失败，回调相应的异常
     */
    void onFailure(SDKException e);

    /**
     * 请求被取消
     */
    void cancel();

    /**
     * 在请求结果返回后，回调方法前的预处理工作
     */
    T onPreHandleResult(T result);

    /**
     * 解析连接的响应，返回结果
     */
    Response<T> parse(HttpURLConnection connection) throws SDKException;

}
