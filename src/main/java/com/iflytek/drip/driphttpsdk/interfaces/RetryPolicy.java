package com.iflytek.drip.driphttpsdk.interfaces;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;

/** Decides whether a timed-out request is sent again. */
public interface RetryPolicy {

    /**
     * True sends the request again; false gives up.
     */
    boolean retry(SDKException exception);
}
