package com.iflytek.lab.handler;

/**
 * Handle of a request in flight, returned to the caller so that it can cancel it.
 */
public abstract class CallHandler {

    /**
     * Each subclass decides what cancelling means for its own kind of request.
     */
    public abstract void cancel();
}
