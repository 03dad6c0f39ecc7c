/*
 * Holds one HTTP call's URL, parameters, headers, body, method, protocol and retry policy, and
 * runs it through an HttpTask either on the calling thread or on the shared thread pool. Both
 * execute paths store the callback, record the execution mode and register the request by tag with
 * RequestManager before the task starts, so tag-based cancellation can find it. Cancellation is a
 * flag that checkIfCancelled turns into an exception, while cancel also notifies the callback at
 * once. The completed flag is set from outside through setCompleted and read by RequestManager
 * when it decides which requests still need cancelling.
 */
package com.iflytek.drip.driphttpsdk.request;

import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.core.HttpTask;
import com.iflytek.drip.driphttpsdk.core.ThreadPoolManager;
import com.iflytek.drip.driphttpsdk.interfaces.ICallback;
import com.iflytek.drip.driphttpsdk.interfaces.OnGlobalExceptionListener;
import com.iflytek.drip.driphttpsdk.interfaces.RetryPolicy;
import com.iflytek.drip.driphttpsdk.request.body.RequestBody;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * 这是一个基础的Request类, 同步执行或提交到线程池异步执行
 */
public class Request {

    /**
     * request 要请求的URL
     */
    private String url;

    /**
     * request 请求所带的参数
     */
    private Map<String, String> params;

    /**
     * request 请求的头部信息
     */
    private Map<String, String> headers;

    /**
     * request 请求的body对象
     */
    private RequestBody body;

    /**
     * RequestMethod 请求的方式，如GET,PUT等
     */
    private RequestMethod method;

    /**
     * RetryPolicy 请求重试策略
     */
    private RetryPolicy retryPolicy;

    /**
     * ICallback 用于请求完成后的回调
     */
    private ICallback callback;

    /**
     * 请求需要用到的DripLiteHttp对象
     */
    private DripLiteHttp dripLiteHttp;

    /**
     * 当前请求的标识
     */
    private String tag;

    /**
     * 同步或异步执行
     */
    private ExecuteMethod executeMethod;

    /**
     * Volatile because cancel may be called from one thread while an asynchronous run proceeds on
     * a pool thread.
     */
    private volatile boolean isCancelled;

    /**
     * Set through setCompleted and checked by RequestManager so that finished requests are not
     * cancelled again.
     */
    private boolean isCompleted;

    /**
     * 是否开启上传/下载的进度通知
     */
    private boolean enableProgressUpdated = false;

    /**
     * 全局异常处理类
     */
    private WeakReference<OnGlobalExceptionListener> onGlobalExceptionListener;

    /**
     * 当前的http请求协议
     */
    private Protocol protocol;

    /**
     * Stores every argument as given, without copying the maps; callback and executeMethod stay
     * null until execute or executeSync is called.
     */
    public Request(DripLiteHttp dripLiteHttp, String url, String tag, Map<String, String> params,
            Map<String, String> headers, RequestBody body, boolean enableProgressUpdated,
            RetryPolicy retryPolicy, WeakReference<OnGlobalExceptionListener> onGlobalExceptionListener,
            RequestMethod method, Protocol protocol) {

        this.dripLiteHttp = dripLiteHttp;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.body = body;
        this.enableProgressUpdated = enableProgressUpdated;
        this.retryPolicy = retryPolicy;
        this.onGlobalExceptionListener = onGlobalExceptionListener;
        this.method = method;
        this.protocol = protocol;
    }

    /**
     * 检查当前请求是否被取消
     * @throws SDKException 请求已被取消
     */
    public void checkIfCancelled() throws SDKException {
        // The exception carries ErrorType.CANCEL, so a caller can tell cancellation apart from
        // other SDKException failures.
        if (isCancelled) {
            throw new SDKException(SDKException.ErrorType.CANCEL, "the request has been cancelled");
        }
    }

    /**
     * 异步执行此请求
     * @param callback 回调，为null时不执行
     */
    public void execute(ICallback callback) {
        // A null callback makes the call a no-op: the request is neither cached by tag nor
        // submitted.
        if (callback != null) {
            this.callback = callback;
            // 标记执行方法为异步执行
            this.executeMethod = ExecuteMethod.ASYNC;
            // 如果此次请求传有tag,则先缓存到RequestManager中
            RequestManager.getInstance().cacheRequestIfNeed(this);
            // 将此Request提交到线程池，异步执行
            HttpTask task = new HttpTask(this);
            try {
                // The task is wrapped in a FutureTask with a null result, so the pool only runs
                // it; outcomes reach the caller through the callback, and an InterruptedException
                // from submission is only printed.
                ThreadPoolManager.getInstance().execte(new FutureTask(task, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 同步执行此请求，在当前线程中堵塞执行
     * @param callback 回调，为null时不执行
     */
    public void executeSync(ICallback callback) {
        if (callback != null) {
            this.callback = callback;
            executeMethod = ExecuteMethod.SYNC; //标记执行方法为同步执行
            RequestManager.getInstance().cacheRequestIfNeed(this); //如果此次请求传有tag,则先缓存到RequestManager中
            HttpTask task = new HttpTask(this); //同步请求，直接在本地执行
            // run is called directly, so this method blocks the current thread until the task
            // returns.
            task.run();
        }
    }

    /**
     * 标记请求为已取消，并通知回调
     */
    public void cancel() {
        // The flag is set before the callback is told, so any check made after the notification
        // already sees the request as cancelled; the callback is the one stored by an execute
        // method.
        isCancelled = true;
        callback.cancel();
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public ICallback getCallback() {
        return callback;
    }

    public WeakReference<OnGlobalExceptionListener> getOnGlobalExceptionListener() {
        return onGlobalExceptionListener;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public ExecuteMethod getExecuteMethod() {
        return executeMethod;
    }

    public DripLiteHttp getDripLiteHttp() {
        return dripLiteHttp;
    }

    public void setDripLiteHttp(DripLiteHttp dripLiteHttp) {
        this.dripLiteHttp = dripLiteHttp;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * 执行方式枚举
     */
    public enum ExecuteMethod {
        SYNC, ASYNC
    }

    /**
     * 请求用的方式
     */
    public enum RequestMethod {
        GET, POST, PUT, DELETE, HEAD, PATCH
    }

    /**
     * HTTP协议枚举类
     */
    public enum Protocol {
        HTTP, HTTPS
    }
}
