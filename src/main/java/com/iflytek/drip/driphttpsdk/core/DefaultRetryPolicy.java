/*
 * Grants retries until a fixed count is used up, whatever the exception is.
 */
package com.iflytek.drip.driphttpsdk.core;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.interfaces.RetryPolicy;

/** Allows a fixed number of retries. */
public class DefaultRetryPolicy implements RetryPolicy {

    private final int maxRetries;
    /**
     * Never reset: with maxRetries 2 an instance answers true, true, then false from then on; zero
     * or less always answers false.
     */
    private int retries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public synchronized boolean retry(SDKException exception) {
        if (retries < maxRetries) {
            retries++;
            return true;
        }
        return false;
    }
}
