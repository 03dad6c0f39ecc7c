/*
 * Interface extending IRequestConfig that also sets the request type, HTTP method, URL and custom
 * parameter; startRequest then returns a long.
 */
package com.iflytek.ys.core.request.chain.interfaces;

public interface IChainSimpleRequest<BASE, PARAM, REQUEST, RESULT> extends IRequestConfig<BASE, PARAM, REQUEST, RESULT> {
    public void type(int type);

    public void post();

    public void get();

    public void url(String url);

    public void customParam(PARAM param);

    public long startRequest();

}
