package com.iflytek.lab.net;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns an unchecked exception thrown inside the chain into an IOException, so that it reaches
 * the call's onFailure instead of killing OkHttp's dispatcher thread.
 */
public class MonitorUncatchedExceptionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (RuntimeException e) {
            Logging.e("MonitorUncatchedException", "uncaught in " + chain.request().url(), e);
            throw new IOException(e);
        }
    }
}
