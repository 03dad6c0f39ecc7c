/*
 * Builds GET-style requests whose parameters travel in the query string. build folds the
 * accumulated params map into the url before constructing the Request, and the Request gets no
 * body.
 */
package com.iflytek.drip.driphttpsdk.builder;

import android.net.Uri;

import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.interfaces.HasParamsable;
import com.iflytek.drip.driphttpsdk.request.Request;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GetBuilder extends RequestBuilder<GetBuilder> implements HasParamsable{


    public GetBuilder(DripLiteHttp dripLiteHttp, Request.RequestMethod method) {
        super(dripLiteHttp, method);
    }

    @Override
    public Request build() {
        // The expanded url is written back into the url field, and the same params map is also
        // passed to the Request.
        if (params != null) {
            url = appendParams(url, params);
        }

        return new Request(dripLiteHttp, url, tag, params, headers, null, false, retryPolicy, onGlobalExceptionListener, method, protocol);
    }

    protected String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();

        Set<String> keys = params.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    /**
     * Replaces any map built up by earlier addParams calls.
     */
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Lazily creates an insertion-ordered map, so parameters appear in the query in the order they
     * were added. A repeated key overwrites the earlier value.
     */
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
