/*
 * Builds body-carrying requests. The RequestBody set here is handed to the Request, and the params
 * map is passed along without being put into the url.
 */
package com.iflytek.drip.driphttpsdk.builder;

import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.request.Request;
import com.iflytek.drip.driphttpsdk.request.body.RequestBody;

public class PostBuilder extends RequestBuilder<PostBuilder> {

    /**
     * Stays null unless body is called. A null body means HttpConnections sets no Content-Type
     * header and writes nothing.
     */
    private  RequestBody body;

    public PostBuilder(DripLiteHttp dripLiteHttp, Request.RequestMethod method) {
        super(dripLiteHttp, method);
    }

    @Override
    public Request build() {
        return new Request(dripLiteHttp, url, tag, params, headers, body, false, retryPolicy, onGlobalExceptionListener, method, protocol);
    }

    public PostBuilder body(RequestBody body) {
        this.body = body;
        return this;
    }
}
