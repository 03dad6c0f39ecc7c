/*
 * Sends a RequestBody as an HTTP POST on a new thread and reports the outcome through
 * MultipartRequestCallback. doRequest cancels any running request, creates a RequestRunnable,
 * fires onRequestStart on the calling thread and starts the thread. onRequestCompleted and
 * onFailed run on that worker thread. Cancelling clears isRun and the runnable's running flag,
 * cancels the body so writing stops, and interrupts the thread.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * http请求类  执行post请求
 */
public class MultipartRequest {
    private final static String TAG = "HttpRequest";
    /**
     * Used for both the connect and the read timeout, 5000 ms each.
     */
    private final static int TIMEOUT = 5 * 1000;

    private RequestRunnable requestRunnable;
    private Thread requestThread;
    private MultipartRequestCallback multipartRequestCallback;
    /**
     * Shared with the worker thread: cancel clears it, and the response read loop checks it
     * together with the runnable's own running flag.
     */
    private boolean isRun;


    /**
     * Every callback except onRequestStart runs on the worker thread, so any UI work has to be
     * posted to the main thread by the implementation.
     */
    public interface MultipartRequestCallback {
        void onRequestStart();

        void onRequestCompleted(byte[] result);

        void onFailed(int errorCode, String errorMsg);
    }

    public void setMultipartRequestCallback(MultipartRequestCallback multipartRequestCallback) {
        this.multipartRequestCallback = multipartRequestCallback;
    }

    /**
     * The previous request is cancelled first, so these fields only ever track the latest runnable
     * and thread.
     */
    public void doRequest(String url,RequestBody requestBody){
        cancel();
        isRun = true;
        requestRunnable = new RequestRunnable(url,requestBody);
        if (multipartRequestCallback != null) {
            multipartRequestCallback.onRequestStart();
        }
        requestThread = new Thread(requestRunnable);
        requestThread.start();
    }

    /**
     * When no request has started, both references are null and only isRun is cleared.
     */
    public void cancel() {
        isRun = false;
        if (requestRunnable != null) {
            requestRunnable.cancelBody();
        }
        if (requestThread != null) {
            requestThread.interrupt();
        }
    }

    private class RequestRunnable implements Runnable {
        private String url;
        private RequestBody body;
        /**
         * volatile, so a cancelBody call on the caller thread is seen by the read loop on the
         * worker thread.
         */
        private volatile boolean running = true;

        private RequestRunnable(String url, RequestBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            OutputStream out = null;
            ByteArrayOutputStream bos = null;
            InputStream inputStream = null;
            try {
                URL CONNECT_URL = new URL(url);
                conn = (HttpURLConnection) CONNECT_URL.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "keep-alive");
                // Asks the server not to compress the response, but the decoding below still
                // handles gzip or deflate if the response declares them.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("Content-Type", body.getContentType());

                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // RequestBody exposes no length, so chunked streaming in 153600-byte chunks
                    // sends the body as it is written instead of needing a Content-Length.
                    conn.setChunkedStreamingMode(1024 * 150);
                out = conn.getOutputStream();
                body.wirteData(out);

                // getResponseCode completes the exchange. Any status outside 200 to 299, for
                // example 404, goes to onFailed with the server's code and message, and the
                // response body is not read.
                int responseCode = conn.getResponseCode();
                String responseMessage = conn.getResponseMessage();
                if (responseCode < 200 || responseCode > 299) {
                    if (multipartRequestCallback != null) {
                        multipartRequestCallback.onFailed(responseCode, responseMessage);
                    }
                    Log.e(TAG, "request failed! code = " + responseCode + ", message = " + responseMessage);
                    return;
                }
                String encoding = conn.getContentEncoding();
                if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                    inputStream = new GZIPInputStream(conn.getInputStream());
                } else if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
                    inputStream = new InflaterInputStream(conn.getInputStream());
                } else {
                    inputStream = conn.getInputStream();
                }

                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 10];
                int len;
                // If cancel stops this loop early, onRequestCompleted still receives the bytes
                // read so far.
                while (isRun && running && (len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                if (multipartRequestCallback != null) {
                    multipartRequestCallback.onRequestCompleted(bos.toByteArray());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (multipartRequestCallback != null) {
                    multipartRequestCallback.onFailed(-1000, e.getMessage());
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (multipartRequestCallback != null) {
                    multipartRequestCallback.onFailed(-1001, e.getMessage());
                }
            } finally {
                // Cleanup runs on every path, including the early return for a status outside the
                // 2xx range.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Stops the response read loop and cancels the body, so a file part stops copying at its
         * next chunk.
         */
        public void cancelBody() {
            running = false;
            if (body != null) {
                body.cancel();
            }
        }
    }


}
