/*
 * Interface that starts a request from a type, URL and parameter, optionally choosing main-thread
 * delivery, and can cancel it.
 */
package com.iflytek.ys.core.request.chain.interfaces;

public interface IRequestAction<PARAM> {
    public long startRequest(int type, String url, PARAM param);

    public long startRequest(int type, String url, PARAM param, boolean deliverOnMainThread);

    public void cancel();
}
