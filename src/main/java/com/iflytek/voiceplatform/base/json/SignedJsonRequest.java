/*
 * Sends a JSON request that carries app identity, token, time and a signature in its headers.
 * generateHeader builds these from the constructor's fields and the body bytes, using SignUtils
 * for X-Sign and the app context for the package name and signature digest.
 */
package com.iflytek.voiceplatform.base.json;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.base.util.SignUtils;
import com.iflytek.ys.core.request.abs.AbsJsonRequest;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import java.util.HashMap;
import java.util.Map;

public class SignedJsonRequest extends AbsJsonRequest {

    private String appId;
    private String appSecret;
    private String token;
    private long timestamp;

    private String tag;

    public SignedJsonRequest(String appId, String appSecret, String token, long timestamp) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.token = token;
        this.timestamp = timestamp;
    }

    private String buildPackageInfo() {
        StringBuilder sb = new StringBuilder();
        // Yields "pkgname=<package>;pkgsign=<signature>", with the signature requested in md5
        // form.
        sb.append("pkgname=").append(AppConfig.getContext().getPackageName()).append(";");
        sb.append("pkgsign=").append(
                IflyEnviroment.getAppSignature(AppConfig.getContext(), "md5"));
        return sb.toString();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected Map<String, String> generateHeader(String url, byte[] entity, IHttpRequest request) {
        Map<String, String> header = new HashMap<>();
        header.put("X-App-Info", "appid=" + appId + ";portal=android");
        // The token is stored as given, so it is null when the helper never set one.
        header.put("X-Token", token);
        header.put("X-Cur-Time", String.valueOf(timestamp));
        header.put("X-Pkg-Info", buildPackageInfo());
        // The signature covers the exact body bytes and the same timestamp as X-Cur-Time; it is an
        // empty string when the secret or the body is null.
        header.put("X-Sign", SignUtils.sign(appSecret, timestamp, entity));
        return header;
    }

    @Override
    protected String getTag() {
        return tag;
    }
}
