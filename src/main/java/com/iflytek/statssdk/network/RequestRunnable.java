/*
 * Runs one NetworkRequest on a worker thread. It reports the body size to traffic stats, calls
 * BasicNetwork.performRequest, reports the response size, and wraps either the bytes or the
 * NetworkException in a Response2 for ResponseDelivery.
 */
package com.iflytek.statssdk.network;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

final class RequestRunnable implements Runnable
{
    /**
     * 请求的URL
     */
    final String url;

    /**
     * POST 的数据
     */
    final byte[] body;

    /**
     * 所属的网络请求
     */
    final NetworkRequest request;

    RequestRunnable(NetworkRequest request, String url, byte[] body)
    {
        this.request = request;
        this.url = url;
        this.body = body;
    }

    @Override
    public final void run()
    {
        if (Logging.isDebugLogging())
        {
            SdkLog.debug("BaseRequest", "post | url = " + url);
        }

        // A null body counts as length 0, as in getBodyLength; BasicNetwork then posts no body.
        request.stats.onStartRequest(body == null ? 0 : body.length);
        NetworkException exception;
        try
        {
            byte[] data = BasicNetwork.performRequest(request);
            // performRequest returns only a non-null, non-empty array or throws, so data is never
            // null here.
            request.stats.onStartResponse(data.length);
            Response2 response = Response2.ofData(data);
            ResponseDelivery.peekInstance().deliver(this.request, response);
            // The return skips the error delivery below, so each run delivers exactly one
            // Response2.
            return;
        } catch (NetworkException e)
        {
            exception = e;
        }

        // performRequest turns every throwable it catches into a NetworkException, so its failures
        // arrive here.
        Response2 response = Response2.ofError(exception);
        ResponseDelivery.peekInstance().deliver(this.request, response);
    }
}
