package com.iflytek.drip.driphttpsdk.interfaces;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;

/** Sees every failed request first; returning true keeps the error from its callback. */
public interface OnGlobalExceptionListener {

    /**
     * Returning false lets the error go on to the request's callback.
     */
    boolean handleException(SDKException exception);
}
