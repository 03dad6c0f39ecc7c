/*
 * HTTP request that sends a raw byte body and parses the reply as a JSON object. The body passes
 * through processRequestBody, a hook subclasses can override, while generateHeader signs that same
 * body with the secret key and the timestamp given at construction and adds app, token and package
 * identity headers. The package name and signature are read through AppConfig's context, so
 * VoicePlatform.initialize must have run first.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.base.util.SignUtils;
import com.iflytek.ys.core.request.abs.BaseRequest;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequest  extends BaseRequest<byte[], Object> {

    private static final String TAG = "FileUploadRequest";

    private String appId;

    private String secretKey;

    /**
     * Fixed at construction, so X-Cur-Time and the signature use the same value even if headers
     * are built more than once.
     */
    private long timestamp;

    private String token;

    public FileUploadRequest(String appId, String secretKey, String token, long timestamp) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.token = token;
        this.timestamp = timestamp;
    }

    private String buildPackageInfo() {
        StringBuilder builder = new StringBuilder();
        // Produces, for example, "pkgname=com.example.app;pkgsign=" followed by the md5 form of
        // the app signature.
        builder.append("pkgname=").append(AppConfig.getContext().getPackageName());
        builder.append(";");
        builder.append("pkgsign=").append(IflyEnviroment.getAppSignature(AppConfig.getContext(), "md5"));

        return builder.toString();
    }

    @Override
    protected byte[] generateRequest(byte[] session, IHttpRequest ins) {
        return processRequestBody(session, ins);
    }

    protected byte[] processRequestBody(byte[] data, IHttpRequest ins) {
        return data;
    }

    protected JSONObject parseResponse(byte[] result, IHttpRequest ins) throws UnsupportedEncodingException, JSONException {
        // Decoded as UTF-8; a body that is not a JSON object makes the constructor throw
        // JSONException to the caller.
        JSONObject json = new JSONObject(new String(result, "utf-8"));
        if (Logging.isDebugLogging()) {
            Logging.d(getTag(), "result = " + json);
        }
        return json;
    }

    @Override
    protected Object postHandle(byte[] data, IHttpRequest ins) throws UnsupportedEncodingException, JSONException {
        return parseResponse(data, ins);
    }

    @Override
    protected Map<String, String> generateHeader(String url, byte[] body, IHttpRequest ins) {
        final String appInfoFormat = "appid=%s;portal=%s";
        // With appId "abc" this yields "appid=abc;portal=android".
        final String appInfo = String.format(appInfoFormat, appId, "android");
        String pkgInfo = buildPackageInfo();
        String sign = SignUtils.sign(secretKey, timestamp, body);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Info", appInfo);
        headers.put("X-Token", token);
        headers.put("X-Cur-Time", String.valueOf(timestamp));
        headers.put("X-Pkg-Info", pkgInfo);
        headers.put("X-Sign", sign);
        return headers;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
