/*
 * Hands each finished request's Response2 to that request's onSuccess or onError, either directly
 * on the calling thread or through an Android Handler. getInstance lazily creates one shared
 * instance with double-checked locking. peekInstance returns that instance without creating it, so
 * it gives null until getInstance has run. Each delivery goes through a ResponseDeliveryRunnable,
 * which drops null pairs and canceled requests before choosing a callback by whether the response
 * carries an error.
 */
package com.iflytek.statssdk.network;

import android.os.Handler;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

public class ResponseDelivery
{
    private static ResponseDelivery instance;
    private final String tag = "ExecutorDelivery";
    /**
     * Used for posting responses, typically to the main thread.
     */
    private Handler handler = null;

    private ResponseDelivery()
    {

    }

    public static ResponseDelivery getInstance()
    {
        if (instance == null)
        {
            synchronized (ResponseDelivery.class)
            {
                if (instance == null)
                {
                    instance = new ResponseDelivery();
                }
            }
        }
        return instance;
    }

    public static ResponseDelivery peekInstance()
    {
        return instance;
    }

    public final void deliver(Request2 request,
                              Response2 response)
    {
        // With no handler, callbacks run synchronously on the thread calling deliver, such as the
        // RequestRunnable worker. With a handler, they run later on the handler's thread.
        if (handler == null)
        {
            ResponseDeliveryRunnable runable = new ResponseDeliveryRunnable(request, response);
            runable.run();
        }
        else
        {
            handler.post(new ResponseDeliveryRunnable(request, response));
        }
    }

    /**
     * A Runnable used for delivering network responses to a listener on the
     * main thread.
     */
    private final class ResponseDeliveryRunnable implements Runnable
    {
        private final Request2 request;
        private final Response2 response;

        public ResponseDeliveryRunnable(Request2 request, Response2 response)
        {
            this.request = request;
            this.response = response;
        }

        @Override
        public final void run()
        {
            if (Logging.isDebugLogging())
            {
                SdkLog.debug(tag, "ResponseDeliveryRunnable.run");
            }

            if (request == null || response == null)
            {
                if (Logging.isDebugLogging())
                {
                    SdkLog.debug(tag, "ResponseDeliveryRunnable.run | mRequest or mResponse is null");
                }
                return;
            }

            // Cancellation is checked at delivery time, so a request canceled after its network
            // call finished still receives no callback.
            if (request.isCanceled())
            {
                if (Logging.isDebugLogging())
                {
                    SdkLog.debug(tag, "ResponseDeliveryRunnable.run | it's canceled, return");
                }
                return;
            }

            // Success is decided by the error field alone. Response2.ofData never sets an error,
            // so data responses always take this branch.
            if (response.error == null)
            {
                if (Logging.isDebugLogging())
                {
                    SdkLog.debug(tag, "ResponseDeliveryRunnable.run | deliver succes");
                }
                request.onSuccess(response.data);
            }
            else
            {
                if (Logging.isDebugLogging())
                {
                    SdkLog.debug(tag, "ResponseDeliveryRunnable.run | deliver error");
                }

                NetworkException error = response.error;
                request.onError(error);
            }
        }
    }
}
