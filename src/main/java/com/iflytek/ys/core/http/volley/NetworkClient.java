/*
 * Runs a StringRequest on a background thread through HttpURLConnection. It applies the headers,
 * writes any POST body and checks the status, then hands the response body to the request's
 * ResultListener in 8 KB chunks. The result listener accepts each step by returning "000000". Any
 * other code, a status of 400 or more, an IOException or an AuthFailureError ends in the error
 * listener, unless the request was canceled. On success the plain listener receives a null
 * response.
 */
package com.iflytek.ys.core.http.volley;

import com.iflytek.ys.core.http.volley.toolbox.StringRequest;
import com.iflytek.ys.core.thread.AsyncExecutor;
import com.iflytek.ys.core.util.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 在后台线程上用 HttpURLConnection 执行 {@link StringRequest}
 */
public class NetworkClient {
    private static final String TAG = "NetworkClient";
    private static final String OK = "000000";
    private static final int TIMEOUT = 20000;

    /** 简单请求（结果整体读入内存） */
    public void doSimpleHttpRequest(StringRequest request) {
        // Delegates to doHttpRequest, so both entry points run through the same perform.
        doHttpRequest(request);
    }

    /** 流式请求（如下载） */
    public void doHttpRequest(final StringRequest request) {
        // Returns at once; perform and every listener call it makes run on the executor's thread,
        // not the caller's.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    void perform(StringRequest request) {
        Response.ResultListener resultListener = request.getResultListener();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Any other method keeps the connection's default, GET, and sends no body.
            if (request.getMethod() == StringRequest.METHOD_POST) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                byte[] body = request.getBody();
                conn.setDoOutput(true);
                // The output stream is opened even when the body is null, so a bodiless POST still
                // sends an empty body.
                OutputStream out = conn.getOutputStream();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
            int status = conn.getResponseCode();
            // Status 400 and above fails with the status as the error code, such as "404", and the
            // body is not read.
            if (status >= 400) {
                fail(request, new VolleyError(String.valueOf(status), conn.getResponseMessage()));
                return;
            }
            InputStream in = conn.getInputStream();
            // getContentLength gives -1 when the response declares no length; the body is then
            // buffered whole and its size is used as the length.
            long length = conn.getContentLength();
            byte[] whole = null;
            if (length < 0) {
                // 长度未知时先整体读入
                whole = readAll(in);
                length = whole.length;
            }
            if (resultListener != null) {
                // The reported length includes the request's offset: 1000 bytes already held plus
                // 4000 in this response gives 5000. The last argument is always null.
                String code = resultListener.onStart(request.getOffset() + length, conn.getContentType(),
                        request.getUrl(), conn.getHeaderField("Content-Location"),
                        conn.getHeaderField("Content-Disposition"), null);
                if (!OK.equals(code)) {
                    fail(request, new VolleyError(code, "start rejected"));
                    return;
                }
                if (whole != null) {
                    // A buffered empty body skips onData and counts as accepted.
                    code = whole.length > 0 ? resultListener.onData(whole, whole.length) : OK;
                } else {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Stops at end of stream, at the first non-OK code from onData, or when
                    // cancel() is seen between chunks. The buffer is reused, so only its first n
                    // bytes are new on each call.
                    while (OK.equals(code) && !request.isCanceled() && (n = in.read(buffer)) != -1) {
                        code = resultListener.onData(buffer, n);
                    }
                }
                // Cancellation takes precedence over any code: onCancel is called and neither the
                // error listener nor the plain listener hears of the request.
                if (request.isCanceled()) {
                    resultListener.onCancel();
                    return;
                }
                if (!OK.equals(code)) {
                    fail(request, new VolleyError(code, "data rejected"));
                    return;
                }
            }
            // Without a result listener the body is never read, only closed, and onResponse still
            // follows with a null response.
            in.close();
            if (request.getListener() != null) {
                request.getListener().onResponse(request, null);
            }
        } catch (IOException e) {
            // Connection, read and write failures become code "-1" carrying the exception's
            // message.
            Logging.e(TAG, "perform()| request failed: " + request.getUrl(), e);
            fail(request, new VolleyError("-1", e.getMessage()));
        } catch (AuthFailureError e) {
            // Thrown by getBody while the POST is built, and passed on unchanged with its "-1"
            // code.
            fail(request, e);
        } finally {
            // Runs on every path, including the early returns, so the connection is disconnected
            // each time.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Errors are dropped once the request is canceled or when no error listener is set.
     */
    private static void fail(StringRequest request, VolleyError error) {
        if (!request.isCanceled() && request.getErrorListener() != null) {
            request.getErrorListener().onErrorResponse(error);
        }
    }

    /**
     * Reads the stream to its end into memory; used only when the content length is unknown.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
