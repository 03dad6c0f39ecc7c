/*
 * Network helpers for the web page: building a signed parameter JSON, reporting the device id, and
 * relaying the page's GET and POST requests through HttpBridge. Request parsing runs on the common
 * executor, and the bridge call is made only after parsing produces a request. The WebView is
 * handed over inside a WeakReference, so a pending request does not hold it strongly. Signing
 * merges the page's own parameters with fixed client fields and signs the whole map last.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.statssdk.Logger;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.httpbridge.HttpBridge;
import com.alnedex.hmreader.app.httpbridge.JsHttpRequest;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络相关
 */
public class JsNetworkHelper {

    //构建h5签名
    public static String buildSignedParams(String urlParams) {
        IUserModule userModule = ModuleRegistry.getUserModule();

        HashMap<String, Object> globalParams = new HashMap<>();
        // Page parameters are skipped when empty or the literal "undefined"; invalid JSON is
        // logged, and the client fields are still added.
        if (!TextUtils.isEmpty(urlParams) && !TextUtils.equals(urlParams, "undefined")) {
            try {
                JSONObject jsonObject = new JSONObject(urlParams);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.opt(key);
                    // Page keys are copied first, so any client field below with the same name
                    // overwrites the page's value.
                    globalParams.put(key, value);
                }
            } catch (JSONException e) {
                Log.d("JsNetwork", urlParams);
                ExceptionHandler.handle(e);
            }
        }

        globalParams.put("appId", "43");
        globalParams.put("channelId", IflyHelper.getChannelId(HMApp.getApp()));
        globalParams.put("osType", "2");
        globalParams.put("version", IflyHelper.getVersionName());
        String userId = userModule.getUserId();
        // A missing user id is sent as "0" instead of being left out.
        if (TextUtils.isEmpty(userId)) {
            globalParams.put("userId", "0");
        } else {
            globalParams.put("userId", userId);
        }
        // A UUID with its dashes removed gives 32 fresh hex characters on each call, so each
        // signed payload gets its own nonce.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(DateTimeUtil.getServerTime());

        globalParams.put("bundle", IflyHelper.getPackageName());
        globalParams.put("sid", "SID");
        globalParams.put("nouce", nonce);
        globalParams.put("v", String.valueOf(14));
        globalParams.put("apiKey", "001");
        globalParams.put("timestamp", timestamp);
        globalParams.put("algorithm", "MD5");


        // userType comes from the stored "app_user_is_login" preference, not from the user module
        // used for userId above.
        if (PreferenceUtils.getInstance().getBoolean("app_user_is_login", false)) {
            globalParams.put("userType", "1");
        } else {
            globalParams.put("userType", "0");
        }
        String uid = Logger.getUid();
        // uid is added only when the stats logger returns a non-blank value; otherwise the key is
        // absent from both the map and the signature input.
        if (!StringUtils.isBlank(uid)) {
            globalParams.put("uid", uid);
        }
        // Signing must follow every other put so that the signature covers all fields; "sign"
        // itself is added after hashing and is not part of its own input.
        globalParams.put("sign", HttpRequest.sign(globalParams));
        return MapUtils.mapToJson(globalParams, "expVars");
    }

    public static final String getDeviceInfoJson(HMBaseActivity activity) {
        Map<String, Object> map = new HashMap<>();
        String deviceId = IflyHelper.getDeviceId(activity);
        map.put("deviceId", deviceId);
        return MapUtils.mapToJson(map);
    }

    /**
     * js get 请求
     */
    public static void handleHttpGet(final String params, final WebView webView) {
        // A one-element array lets the background parse pass its result to the completion
        // listener, because anonymous classes can only capture effectively final locals.
        final JsHttpRequest[] jsHttpRequests = new JsHttpRequest[1];
        // The listener checks the slot after the runnable; if parsing throws, the slot stays null
        // and the GET is dropped after the error is reported.
        CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
            @Override
            public void onExecuteComplete() {
                if (jsHttpRequests[0] != null) {
                    HttpBridge.get(params, jsHttpRequests[0], new WeakReference<WebView>(webView));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                try {
                    JsHttpRequest jsHttpRequest = JsHttpRequest.parse(params);
                    jsHttpRequests[0] = jsHttpRequest;
                } catch (Throwable e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * js 端post请求
     */
    public static final void handleHttpPost(final String params, final WebView webView) {
        // The POST variant uses a task that returns a value, so the parsed request arrives as the
        // completion result; the post is sent only when isSuccess is true.
        CommonExecutor.execute(new CommonExecutor.ReturnTask<JsHttpRequest>() {

            public JsHttpRequest parseRequest() throws Exception {
                JsHttpRequest jsHttpRequest = JsHttpRequest.parse(params);
                return jsHttpRequest;
            }

            @Override
            public JsHttpRequest run() throws Exception {
                return parseRequest();
            }

            @Override
            public String getTaskName() {
                return "JsNetwork-httpPost";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2<JsHttpRequest>() {
            @Override
            public void onExecuteComplete(boolean isSuccess, JsHttpRequest request, Throwable exception) {
                onRequestResult(isSuccess, request, exception);
            }

            public void onRequestResult(boolean isSuccess, JsHttpRequest request, Throwable throwable) {
                if (isSuccess) {
                    String url = request.url;
                    HttpBridge.post(params, request, new WeakReference<WebView>(webView));
                }
            }
        });
    }

}
