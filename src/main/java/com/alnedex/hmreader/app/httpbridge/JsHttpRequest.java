/*
 * Describes an HTTP request that script code hands over as JSON. parse maps the JSON text onto
 * this class with JsonUtil. check tests that url, okcb and failcb are all present. test builds a
 * sample request with two params and logs it as JSON through Gson.
 */
package com.alnedex.hmreader.app.httpbridge;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.iflytek.lab.util.JsonUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JS 发起的 HTTP 请求对象
 *
 */
@Keep
public class JsHttpRequest {

    public String url;
    public String okcb;
    public String failcb;
    /**
     * Entries are KV objects, like params; test leaves headers and body null, so both may be
     * absent.
     */
    public List<KV> headers;
    public List<KV> params;
    public String body;

    public static JsHttpRequest parse(String js) {
        return JsonUtil.jsonToBean(js, JsHttpRequest.class);
    }

    public static void main(String[] args) {
        test();
    }

    public static void test() {
        JsHttpRequest req = new JsHttpRequest();
        req.url = "http://test-wap.example/api/channel/unit/nodes";
        req.okcb = "fillChangeContent";
        req.failcb = "errorTip";
        req.headers = null;
        req.body = null;
        req.params = new ArrayList<>();
        KV kv1 = new KV();
        kv1.k = "pageSize";
        kv1.v = "4";
        req.params.add(kv1);
        KV kv2 = new KV();
        kv2.k = "unitId";
        kv2.v = "364";
        req.params.add(kv2);
        Logging.d("tester", new Gson().toJson(req));
    }

    public boolean check() {
        // Passes the three fields to ListUtils.hasNull and negates the answer; headers, params and
        // body play no part in the check.
        return !ListUtils.hasNull(Arrays.asList(url, okcb, failcb));
    }

}
