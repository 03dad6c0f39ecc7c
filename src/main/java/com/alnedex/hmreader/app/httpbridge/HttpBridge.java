/*
 * Relays HTTP requests described by a page's script through the shared OkHttp client, then reports
 * each outcome back to the page by running a named JavaScript callback in its WebView. get and
 * post copy the request's headers and parameters into an HttpRequest, leaving out any "sign"
 * parameter, and build the OkHttp request. They enqueue it with a callback from buildCallback.
 * That callback chooses failcb or okcb from the JsHttpRequest, formats a call string and posts it
 * to the UI thread, where it runs on the WebView if the weak reference still holds one.
 */
package com.alnedex.hmreader.app.httpbridge;

import android.os.Build;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * JS HTTP调用
 *
 */
public class HttpBridge {
    /**
     * The returned callback echoes expVars to the page as the last argument for HTTP responses,
     * but not for transport failures.
     */
    private static Callback buildCallback(final Map<String, Object> expVars, final JsHttpRequest req, final WeakReference<WebView> webView) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                try {
                    ExceptionHandler.handle(ex);

                    // A null exception yields an empty message rather than a NullPointerException.
                    String errorMsg = ex == null ? "" : ex.toString();
                    // 放入 JS 单引号字符串前先转义
                    errorMsg = errorMsg.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // With the escaping above, a message containing it's arrives as it\'s, so the
                    // quoted literal in failcb(1,'...') stays intact.
                    final String script = "javascript:" + (req.failcb + "(1,'" + errorMsg + "')");

                    // The WebView is resolved before posting; if it has been collected, the
                    // failure is only passed to ExceptionHandler.
                    final WebView web = webView.get();
                    if (web != null) {
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // "javascript:" is 11 characters, so substring(11) leaves bare
                                    // code for evaluateJavascript on KitKat and later, while older
                                    // versions load the full javascript: URL.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        String js = script.substring(11);
                                        web.evaluateJavascript(js, null);
                                    } else {
                                        web.loadUrl(script);
                                    }
                                } catch (Throwable throwable) {
                                    ExceptionHandler.handle(throwable);
                                }
                            }
                        });
                    }

                } catch (Throwable throwable) {
                    // This outer catch keeps errors from building or posting the script from
                    // escaping into OkHttp's callback thread.
                    ExceptionHandler.handle(throwable);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();

                final WebView web = webView.get();
                if (web != null) {
                    String script;

                    // Any status other than exactly 200, including other 2xx codes, goes to failcb
                    // as (2, status, expVars) and the body is never read.
                    if (code != 200) {
                        String exp = MapUtils.mapToJson(expVars, "expVars");
                        script = "javascript:" + (req.failcb + "(2," + code + "," + exp + ")");
                    } else {
                        // The body text is spliced in unquoted, so okcb receives whatever
                        // JavaScript value the body parses as; for example, a JSON object body
                        // arrives as an object.
                        String result = response.body().string();
                        Logging.d("HttpBridge", "response body : " + result);
                        String exp = MapUtils.mapToJson(expVars, "expVars");
                        script = "javascript:" + (req.okcb + "(" + result + ", " + exp + ")");
                    }

                    final String finalScript = script;
                    // WebView methods must be called on the UI thread, while OkHttp delivers this
                    // callback on a background thread.
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    String js = finalScript.substring(11);
                                    web.evaluateJavascript(js, null);
                                } else {
                                    web.loadUrl(finalScript);
                                }
                            } catch (Throwable throwable) {
                                ExceptionHandler.handle(throwable);
                            }
                        }
                    });
                }
            }
        };
    }

    public static void get(String params, JsHttpRequest req, WeakReference<WebView> webView) {
        String url = req.url;
        HttpRequest httpReq = HttpRequest.create().useGet().setUrl(url).setType(1);

        if (ListUtils.isNotEmpty(req.headers)) {
            for (KV kv : req.headers) {
                httpReq.addHeader(kv.k, kv.v);
            }
        }

        if (ListUtils.isNotEmpty(req.params)) {
            for (KV kv : req.params) {
                // Each parameter key must be non-null here, since equals is called on it.
                if (!kv.k.equals("sign")) {
                    httpReq.addParam(kv.k, kv.v);
                }
            }
        }

        Request request = httpReq.createRequest(true);
        Call call = RequestManager2.getInstance().getOkHttpClient().newCall(request);

        Logging.d("HttpBridge", "params:  " + httpReq.getParams());
        // The parameters actually sent are what the page gets back as expVars.
        call.enqueue(buildCallback(httpReq.getParams(), req, webView));
    }

    public static void post(final String params, JsHttpRequest request, WeakReference<WebView> webView) {
        // A null request or one failing check() returns before anything is enqueued, so neither
        // page callback ever runs.
        if (request == null || !request.check()) return;
        final JsHttpRequest req = request;
        String url = request.url;
        HttpRequest httpReq = HttpRequest.create().usePost().setUrl(url).setType(1);

        if (ListUtils.isNotEmpty(request.headers)) {
            for (KV kv : request.headers) {
                httpReq.addHeader(kv.k, kv.v);
            }
        }

        if (ListUtils.isNotEmpty(request.params)) {
            for (KV kv : request.params) {
                if (!kv.k.equals("sign")) {
                    httpReq.addParam(kv.k, kv.v);
                }
            }
        }
        Logging.d("HttpBridge", "params : " + params);
        // The parameters are serialised here, before the body may be replaced, and turned back
        // into a map further down.
        String exp = MapUtils.mapToJson(httpReq.getParams(), "expVars");

        Request okRequest = httpReq.buildRequest();
        // When a body string is set, it replaces the built POST body with that string's raw bytes
        // in the platform default charset, labelled as "text".
        if (null != req.body) {
            okRequest = okRequest.newBuilder().post(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("text");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    if (null != req.body) {
                        sink.write(req.body.getBytes());
                    }
                }
            }).build();
        }
        Call call = RequestManager2.getInstance().getOkHttpClient().newCall(okRequest);

        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        // Gson reads the JSON back as a map, so post hands buildCallback the same kind of expVars
        // as get.
        Map<String, Object> expVars = new Gson().fromJson(exp, type);
        call.enqueue(buildCallback(expVars, request, webView));
    }

}
