/*
 * Holds the state of one POST: the original and redirect URLs, the IPs resolved for each, the
 * body, the listener and monitoring data. post stores the URL and body, then queues a
 * RequestRunnable on AsyncExecutor. That worker calls BasicNetwork.performRequest, which reads and
 * updates the redirect, IP and started fields as it goes. The result returns through
 * ResponseDelivery into onSuccess or onError, which pass it on to the listener. Traffic sizes go
 * to the TrafficMonitor singleton through the stats field.
 */
package com.iflytek.statssdk.network;

import com.iflytek.sdk.thread.AsyncExecutor;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.stats.TrafficListener;
import com.iflytek.statssdk.stats.TrafficMonitor;

/**
 * 基础的网络请求类，上层的逻辑可以使用该类发送网络请求
 */
public final class NetworkRequest extends Request2
{
    /**
     * APPKEY
     */
    private String appKey;

    /**
     * 接口名称
     */
    private String interfaceName;

    /**
     * 请求的原始URL
     */
    private String originalUrl;

    /**
     * 被重定向后的URL
     */
    private String redirectUrl;

    /**
     * 请求的原始URL的IP
     */
    private String originalIp;

    /**
     * 被重定向后的URL的IP
     */
    private String redirectIp;

    /**
     * POST 的数据
     */
    private byte[] requestBody;

    /**
     * 网络请求监听器
     */
    private RequestListener listener;

    private InterfaceMonitorLog monitorLog;

    private String extraInfo;

    /**
     * 请求是否已经开始接收数据，用于{@link RequestListener}的首包回调只触发一次
     */
    private boolean started;

    /**
     * Package-private so RequestRunnable can report request and response sizes to it.
     */
    TrafficListener stats;

    public NetworkRequest(String appKey, String interfaceName, RequestListener listener)
    {
        this.appKey = appKey;
        this.interfaceName = interfaceName;
        this.listener = listener;
        extraInfo = "";
        stats = TrafficMonitor.getInstance();
    }

    /**
     * 请求网络
     *
     * @param urlString post 的URL
     */
    public final void post(String urlString, byte[] postBody)
    {
        // Both fields are set before the task is queued, because BasicNetwork reads the URL and
        // body from this request rather than from the runnable.
        originalUrl = urlString;
        requestBody = postBody;

        AsyncExecutor.execute(new RequestRunnable(this, urlString, postBody));
    }

    /**
     * Called when a response is received.
     */
    @Override
    protected final void onSuccess(byte[] response)
    {
        // Runs on whatever thread ResponseDelivery delivers on. With a null listener, the response
        // is dropped.
        if (listener != null)
        {
            listener.onResponse(this, response);
        }
    }

    /**
     * Called when a request fails.
     */
    @Override
    protected final void onError(NetworkException exception)
    {
        if (listener != null)
        {
            // Flattens the exception into code, type and message. The message comes from
            // getErrorMessage, so it may include stack trace text.
            listener.onErrorResponse(this, exception.getErrorCode(), exception.getErrorType(), exception.getErrorMessage());
        }
    }


    public final String getAppKey()
    {
        return appKey;
    }

    public final byte[] getRequestBody()
    {
        return requestBody;
    }

    public final int getBodyLength()
    {
        // A null body counts as length 0.
        return requestBody == null ? 0 : requestBody.length;
    }

    public final String getUrl()
    {
        // The redirect URL takes priority once set. BasicNetwork sets it on a 301 or 302, so later
        // passes post there.
        return redirectUrl == null ? originalUrl : redirectUrl;
    }

    public final String getOriginalUrl()
    {
        return originalUrl;
    }

    public final String getRedirectUrl()
    {
        return redirectUrl;
    }

    public final void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    /**
     * Null means not yet resolved. BasicNetwork resolves it again on each pass while it stays
     * null.
     */
    public final String getOriginalIp()
    {
        return originalIp;
    }

    public final void setOriginalIp(String originalIp)
    {
        this.originalIp = originalIp;
    }

    public final String getRedirectIp()
    {
        return redirectIp;
    }

    public final void setRedirectIp(String redirectIp)
    {
        this.redirectIp = redirectIp;
    }

    public final RequestListener getListener()
    {
        return listener;
    }

    public final boolean isStarted()
    {
        return started;
    }

    /**
     * One-way flag with no reset, so onResponseStart fires at most once per request, even
     * across redirects.
     */
    public final void markStarted()
    {
        started = true;
    }

    public final String getInterfaceName()
    {
        return interfaceName;
    }

    public final String getExtraInfo()
    {
        return extraInfo;
    }

    public final void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
    }

    public final InterfaceMonitorLog getMonitorLog()
    {
        return monitorLog;
    }

    public final void setMonitorLog(InterfaceMonitorLog monitorLog)
    {
        this.monitorLog = monitorLog;
    }

}
