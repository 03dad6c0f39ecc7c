package com.iflytek.lab.net;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and url, and its answer's code and time, while debug logging is on.
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "OkHttpLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Checked on every request, so switching debug logging on or off takes effect at once.
        if (!Logging.isDebugLogging()) {
            return chain.proceed(request);
        }
        // The time covers the rest of the chain, including the network round trip.
        long start = System.currentTimeMillis();
        Logging.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Logging.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
