/*
 * Sends API requests through one OkHttp client owned by the process-wide instance. buildHttpClient
 * sets timeouts, interceptors, a 50 MB disk cache, an optional SSL factory and dispatcher limits.
 * requestRx builds the request off the main thread and wraps the call in a CallEnqueueObservable,
 * while enqueueRequest hands the request to the base class's enqueue, which the overrides
 * handleResponse and handleFailure serve. handleResponse checks the status node for "0000" and
 * unpacks the data node, which may be Base64 plus gzip encoded. It parses that node with the
 * request's parser or Gson and posts each callback through Dispatch to the UI thread, reporting to
 * the tracer when one is given.
 */
package com.alnedex.hmreader.common.http;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.net.BaseRequestManager;
import com.iflytek.lab.net.CallTracer;
import com.iflytek.lab.net.IRequest;
import com.iflytek.lab.net.LogInterceptor;
import com.iflytek.lab.net.MonitorUncatchedExceptionInterceptor;
import com.iflytek.lab.util.GzipUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.rx.CallEnqueueObservable;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager2 extends BaseRequestManager {

    private static RequestManager2 instance;

    private RequestManager2() {
    }

    public static RequestManager2 getInstance() {
        if (instance == null) {
            synchronized (RequestManager2.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two racing threads from each
                    // creating a manager and client.
                    instance = new RequestManager2();
                }
            }
        }
        return instance;
    }

    @Override
    protected OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and read timeouts are 10 seconds each, independent of HttpRequest's timeout,
        // which only drives cache control.
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);

        // Debug builds only: wraps the system resolver to log each lookup's result. From the
        // finally block it also logs the duration, even when the lookup throws.
        if (IflyHelper.isDebug()) {
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    long startTime = System.currentTimeMillis();
                    List<InetAddress> result = null;
                    try {
                        result = Dns.SYSTEM.lookup(hostname);
                        Logging.d("OkHttpLog", "域名[" + hostname + "]DNS查询结果：" + result);
                        return result;
                    } finally {
                        long totalTime = System.currentTimeMillis() - startTime;
                        Logging.d("OkHttpLog", "DNS请求时间：[" + hostname + "] - " + totalTime + "ms");
                    }
                }
            });
        }
        builder.retryOnConnectionFailure(true);
        // As a network interceptor it adjusts the server's response before the application
        // interceptors added below see it.
        builder.addNetworkInterceptor(new GzipHeaderInterceptor());
        builder.addInterceptor(new MonitorUncatchedExceptionInterceptor());
        builder.addInterceptor(new LogInterceptor());
        // The cache stores only what requests allow, and HttpRequest sends no-store unless its
        // timeout is positive.
        enableHttpCache(builder);
        configureSsl(builder);
        OkHttpClient client = builder.build();
        // Allows up to 16 concurrent asynchronous calls per host and 64 in total.
        client.dispatcher().setMaxRequestsPerHost(16);
        client.dispatcher().setMaxRequests(64);
        return client;
    }

    private void enableHttpCache(OkHttpClient.Builder builder) {
        // The cache lives in an http folder under the external cache directory, capped at 50 *
        // 1024 * 1024 = 52,428,800 bytes.
        File applicationContext = IflyApplication.getApp().getExternalCacheDir();
        File cacheDirectory = new File(applicationContext, "http");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        builder.cache(new Cache(cacheDirectory, 50 * 1024 * 1024L));
    }

    private void configureSsl(OkHttpClient.Builder builder) {
        SSLSocketFactory sslSocketFactory = SslUtils.getSslSocketFactory();
        // Without a factory from SslUtils, the client keeps OkHttp's default TLS setup.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory);
        }
    }

    /**
     * 以RX方式发送请求
     *
     * @param request 请求对象
     * @param type    返回数据的类型
     * @param tag     请求的附带对象
     * @param <T>     返回的结果
     * @return Observable
     */
    @SuppressWarnings("unchecked")
    public <T, R extends ResultDto<T>> Observable<R> requestRx(final IRequest request, final Type type, final Object tag) {
        // The request is built on a background scheduler, but the call and its observable are set
        // up on the main thread. The results are RxResult objects, so callers may read them as
        // ResultDto or as RxResult.
        return (Observable<R>) (Observable<?>) request.rxBuildRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Request, ObservableSource<ResultDto<T>>>() {
                    @Override
                    public ObservableSource<ResultDto<T>> apply(Request httpReq) throws Exception {
                        // Runs on the main thread because of observeOn above. Both constructors
                        // get the fixed node names returnCode and returnMsg rather than the
                        // request's own, and the parser-less one is used when the request has no
                        // parser.
                        String dataNodeName = request.getDataNodeName();
                        Call call = getOkHttpClient().newCall(httpReq);
                        CallEnqueueObservable<T> rxCall;
                        AbstractParser parser = request.getParser();
                        if (parser == null) {
                            rxCall = new CallEnqueueObservable<>(call, "returnCode", "returnMsg", dataNodeName, type);
                        } else {
                            rxCall = new CallEnqueueObservable<>(call, "returnCode", "returnMsg", dataNodeName, type, parser);
                        }
                        rxCall.setTag(tag);
                        String url = request.getUrl();
                        Logging.i("RequestManager", "Request Url :" + url);
                        String uuid = request.getUUID();
                        // The tracer carries the request's URL and uuid, the same uuid sent in the
                        // custom.uuid header.
                        return rxCall.setCallTracer(new RequestTracer(url, uuid));
                    }
                });
    }

    public <T> Call enqueueRequest(IRequest request) {
        // Uses the same tracer as the Rx path, so both ways of sending report under the request's
        // URL and uuid.
        String url = request.getUrl();
        String uuid = request.getUUID();
        return enqueue(request, new RequestTracer(url, uuid));
    }

    /**
     * Returns true only when the status node equals "0000"; optString yields an empty string for a
     * missing node, so such a body fails too. On false, the failure callback with the server's
     * code and message is already posted, and the caller must stop. Any exception while reading
     * becomes code -2000.
     */
    private boolean validateResponse(final IRequest request, final String json, final ActionCallback callback, final CallTracer tracer, JSONObject jsonObj) {
        try {
            // 获取状态
            final String statusCode = jsonObj.optString(request.getStatusNodeName());
            final String message = jsonObj.optString(request.getMessageNodeName());
            if (!"0000".equals(statusCode)) {
                // 状态不对
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder();
                        builder.append("服务器返回出错: ")
                                .append("url=").append(request.getUrl())
                                .append(", 服务器返回:").append(json);
                        RuntimeException e = new RuntimeException(builder.toString());
                        IflyException exception = new IflyException(statusCode, message, e);
                        callback.onFailure(exception);
                        if (tracer != null) {
                            tracer.onFailure();
                        }
                    }
                });
                return false;
            }
        } catch (final Exception e) {
            ExceptionHandler.handle(e);
            // 校验出现异常
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    builder.append("validateData异常: ")
                            .append("url=").append(request.getUrl())
                            .append(", 服务器返回:").append(json);
                    RuntimeException throwable = new RuntimeException(builder.toString(), e);
                    IflyException exception = new IflyException("-2000", "服务端返回数据结构异常", throwable);
                    callback.onFailure(exception);
                    if (tracer != null) {
                        tracer.onFailure();
                    }
                }
            });
            return false;
        }
        return true;
    }

    @Override
    protected <T> void handleResponse(final IRequest request, final Response response, final ActionCallback<T> callback, final CallTracer tracer) {
        final AbstractParser parser = request.getParser();
        try {
            // The body is read before the callback check, so it is consumed and closed even when
            // nobody listens; string() closes the body.
            final String json = response.body().string();
            if (callback == null) {
                return;
            }
            if (response.isSuccessful()) {
                if (request.getType() == 0) {//类型为0时按JSON校验并解析，否则直接返回原始文本
                    JSONObject jsonObj = new JSONObject(json);
                    if (!validateResponse(request, json, callback, tracer, jsonObj)) return;
                    // Posted before the data is unpacked, so onRawResponse is queued ahead of
                    // onResponse or onFailure for the same reply.
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRawResponse(json);
                        }
                    });

                    JSONObject dataObj = null;
                    if (request.isZip()) {
                        // In zip mode the data field holds Base64 text of gzip-compressed JSON: it
                        // is decoded, ungzipped, then read with the platform default charset as a
                        // JSON object.
                        final String data = jsonObj.optString("data");
                        byte[] unzipedStrData = GzipUtils.unGzip(Base64.decode(data, Base64.DEFAULT));
                        dataObj = new JSONObject(new String(unzipedStrData));
                    } else {
                        // optJSONObject gives null when data is missing or not an object, which
                        // leads to onResponse(null) below.
                        dataObj = jsonObj.optJSONObject("data");
                    }

                    if (dataObj != null) {
                        final String dataJson = dataObj.toString();
                        final T result;
                        try {
                            if (parser != null) {
                                result = parseData(request, callback, dataJson);
                            } else {
                                result = parseWithGson(request, callback, dataJson);
                            }
                        } catch (Exception e) {
                            // Adds the data text to the error; the outer catch turns it into an
                            // onFailure call.
                            throw new Exception("反序列化失败, 原始文本: " + dataJson, e);
                        }
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                                if (tracer != null) {
                                    tracer.onResponse(result);
                                }
                            }
                        });
                    } else {
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(null);
                                if (tracer != null) {
                                    tracer.onResponse(null);
                                }
                            }
                        });
                    }
                } else {
                    //原始的数据全部返回
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRawResponse(json);
                        }
                    });
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse((T) json);
                            if (tracer != null) {
                                tracer.onResponse(json);
                            }
                        }
                    });
                }
            } else {
                // For an HTTP status outside 2xx, the numeric code becomes the status code of the
                // reported IflyException.
                Dispatch.getInstance().postByUIThread(new Runnable() {

                    @Override
                    public void run() {
                        String statusCode = String.valueOf(response.code());
                        String url = request.getUrl();
                        StringBuilder builder = new StringBuilder();
                        builder.append("HTTP网络错误: ")
                                .append("url=").append(url)
                                .append(", HTTP-RESP-CODE:").append(response.code());
                        RuntimeException throwable = new RuntimeException(builder.toString());
                        IflyException exception = new IflyException(statusCode, "网络请求异常", throwable);
                        Logging.d("RequestManager", exception.toString());
                        callback.onFailure(exception);
                        if (tracer != null) {
                            tracer.onFailure();
                        }
                    }
                });
            }
        } catch (final Exception e) {
            // Reached for unreadable bodies, malformed JSON, bad Base64 data and parse failures. A
            // null callback gets nothing.
            ExceptionHandler.handle(e);
            if (callback != null) {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        IflyException exception = IflyException.getException(e);
                        Logging.d("RequestManager", exception.toString());
                        callback.onFailure(exception);
                        if (tracer != null) {
                            tracer.onFailure();
                        }
                    }
                });
            }
        }
    }

    /**
     * 使用Parser解析数据
     *
     * @param request  请求
     * @param callback 回调
     * @param json     返回的JSON文本
     * @param <T>      泛型
     * @return 返回泛型T
     * @throws Exception 可能的异常
     */
    private <T> T parseData(IRequest request, ActionCallback<T> callback, String json) throws Exception {
        String dataNodeName = request.getDataNodeName();
        final AbstractParser parser = request.getParser();
        // Example with dataNodeName "items": a list callback reads the items array and a single
        // callback reads the items object. A single callback with "data" or no name parses the
        // whole text, since that text is already the content of the data node.
        if (callback.isListType()) {// 列表
            JSONArray jsonArray;
            if (!TextUtils.isEmpty(dataNodeName)) {
                JSONObject jsonObject = new JSONObject(json);
                jsonArray = jsonObject.optJSONArray(dataNodeName);
            } else {
                jsonArray = new JSONArray(json);
            }
            return (T) parser.parseList(jsonArray);
        } else {// 单体
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(dataNodeName) && !"data".equals(dataNodeName)) {
                JSONObject jsonAll = new JSONObject(json);
                jsonObject = jsonAll.optJSONObject(dataNodeName);
            } else {
                jsonObject = new JSONObject(json);
            }
            return (T) parser.parse(jsonObject);
        }
    }

    /**
     * 使用Gson解析数据
     *
     * @param request  请求
     * @param callback 回调
     * @param json     返回的JSON文本
     * @param <T>      泛型
     * @return 返回泛型T
     * @throws Exception 可能的异常
     */
    private <T> T parseWithGson(IRequest request, ActionCallback<T> callback, String json) throws Exception {
        String dataNode = request.getDataNodeName();
        // A name other than "data" selects that sub-node. If it is absent, optJSONArray or
        // optJSONObject returns null and toString throws NullPointerException, which
        // handleResponse reports as a deserialization failure. With "data", the text is only
        // reparsed and re-serialized.
        if (!TextUtils.isEmpty(dataNode)) {
            JSONObject jsonObject = new JSONObject(json);
            if (!"data".equals(dataNode)) {
                if (callback.isListType()) {
                    json = jsonObject.optJSONArray(dataNode).toString();
                } else {
                    json = jsonObject.optJSONObject(dataNode).toString();
                }
            } else {
                json = jsonObject.toString();
            }
        }
        Gson gson = new Gson();
        return gson.fromJson(json, callback.getType());
    }

    @Override
    protected <T> void handleFailure(IRequest request, final Exception e, final ActionCallback<T> callback, final CallTracer tracer) {
        //网络异常
        ExceptionHandler.handle(e);
        // For a network-level failure, the error goes to ExceptionHandler and then to the callback
        // on the UI thread; the URL is logged even without a callback.
        if (callback != null) {
            Dispatch.getInstance().postByUIThread(new Runnable() {

                @Override
                public void run() {
                    IflyException exception = IflyException.getException(e);
                    callback.onFailure(exception);
                    if (tracer != null) {
                        tracer.onFailure();
                    }
                }
            });
        }
        Logging.d("RequestManager", "[REQUEST ERROR] URL:" + request.getUrl());
    }

}
