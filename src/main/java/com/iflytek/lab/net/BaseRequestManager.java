/*
 * Runs one request through a lazily built OkHttp client: the tracer and the callback's onStart are
 * told first, the call is queued, and OkHttp's thread hands the result to the subclass's
 * handleResponse or handleFailure before finish posts onFinish to the main thread. A request that
 * cannot be built fails at once and returns no call.
 */
package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.Dispatch;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends requests on one OkHttp client built by the subclass. The callback's onStart and onFinish
 * run on the main thread around the results that handleResponse or handleFailure post there.
 */
public abstract class BaseRequestManager {
    private OkHttpClient mHttpClient;

    protected abstract OkHttpClient buildHttpClient();

    protected abstract <T> void handleResponse(IRequest request, Response response, ActionCallback<T> callback, CallTracer tracer);

    protected abstract <T> void handleFailure(IRequest request, Exception e, ActionCallback<T> callback, CallTracer tracer);

    /**
     * Synchronized so concurrent first calls build only one client; later calls reuse it.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = buildHttpClient();
        }
        return mHttpClient;
    }

    @SuppressWarnings("unchecked")
    protected Call enqueue(final IRequest request, final CallTracer tracer) {
        final ActionCallback<Object> callback = request.getCallback();
        if (tracer != null) {
            tracer.onStart();
        }
        if (callback != null) {
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        Call call;
        try {
            call = getOkHttpClient().newCall(request.buildRequest());
        } catch (Exception e) {
            // Building the request failed, so no call exists: report the failure and finish here,
            // then return null instead of a call to cancel.
            handleFailure(request, e, callback, tracer);
            finish(callback, tracer);
            return null;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(request, e, callback, tracer);
                finish(callback, tracer);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    handleResponse(request, response, callback, tracer);
                } finally {
                    // Closing in finally frees the connection whatever handleResponse does.
                    response.close();
                }
                finish(callback, tracer);
            }
        });
        return call;
    }

    private void finish(final ActionCallback<?> callback, final CallTracer tracer) {
        // Posted rather than run directly so onFinish lands on the main thread, queued after
        // anything the handlers posted there before it.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                if (tracer != null) {
                    tracer.onFinish();
                }
            }
        });
    }
}
