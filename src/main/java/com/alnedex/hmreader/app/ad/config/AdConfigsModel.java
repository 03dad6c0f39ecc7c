/*
 * Gathers the static network and cache helpers used by the ad code. Ad configs are fetched with a
 * GET through the shared request manager, and their raw text can be stored in and read back from a
 * single JSON file in the external cache. requestAd posts device and app details to an ad server,
 * reduces the first returned ad to a flat JSON string with renamed keys and hands it to the
 * callback on the UI thread. Tracking URLs are fired without waiting for results, carrying the
 * user agent last passed to updateUserAgent. escapeNonAscii is a standalone string helper.
 */
package com.alnedex.hmreader.app.ad.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 广告配置请求数据Model
 */
public class AdConfigsModel {

    /**
     * 请求广告配置
     */
    public static void loadAdConfigs(ActionCallback<AppAdConfigs> callback) {
        String url = UrlConfig.getAdvertConfigUrl();
        RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create().useGet().setUrl(url).setCallback(callback));
    }

    /**
     * 同 loadAdConfigs, 只是从缓存读取
     */
    public static void loadCachedAdConfigs(ActionCallback<AppAdConfigs> callback) {
        // Reads the file written by writeCachedConfigs and delivers it to the same callback type
        // as the network load, so one callback can serve both.
        LocalFileManager.newInstance().file(getCacheFilePath()).callback(callback);
    }

    /**
     * 读取缓存的广告配置信息
     */
    public static String readCachedConfigs() {
        // Stays empty when the read throws an IOException, so callers get an empty string rather
        // than an exception.
        String cacheConfig = "";
        String filePath = getCacheFilePath();
        try {
            cacheConfig = FileUtils.readDataFromFile(filePath);
        } catch (IOException e) {
            Logging.e("AdConfigsModel", "FileUtils.readDataFromFile error", e);
        }
        return cacheConfig;
    }

    /**
     * 缓存广告配置信息到本地
     */
    public static void writeCachedConfigs(String rawData) {
        String filePath = getCacheFilePath();
        try {
            // Write failures are only logged and never reach the caller.
            FileUtils.writeDataToFile(filePath, rawData);
        } catch (IOException e) {
            Logging.e("AdConfigsModel", "FileUtils.writeDataToFile error", e);
        }
    }

    private static String getCacheFilePath() {
        // The file lives in an http folder under the app's external cache directory, created on
        // first use; every cache read and write goes through this path.
        File cacheDir = new File(HMApp.getApp().getExternalCacheDir(), "http");
        if (!cacheDir.exists()) cacheDir.mkdirs();

        File cacheFile = new File(cacheDir, "advert_configs.json");
        return cacheFile.getAbsolutePath();
    }

    /**
     * 请求广告信息
     */
    public static void requestAd(final String adKey, String adunitid, String appId, String appName,
                                 String pkgName, String userAgent, int adWidth, int adHeight,
                                 final ActionCallback<String> callback) {
        // Collects ad unit, device and app details into one JSON object whose text becomes the
        // POST body.
        JsonObject params = new JsonObject();
        // 业务基础
        params.addProperty("adunitid", adunitid);
        params.addProperty("tramaterialtype", "json");
        params.addProperty("is_support_deeplink", "1");
        // 设备信息
        params.addProperty("devicetype", "0");
        params.addProperty("os", "Android");
        params.addProperty("osv", IflyHelper.getOSVersionName());
        params.addProperty("adid", IflyHelper.getAndroidId(HMApp.getApp()));
        params.addProperty("imei", IflyHelper.getIMEI(HMApp.getApp()));
        params.addProperty("mac", IflyHelper.getMacAddress(HMApp.getApp()));
        params.addProperty("density", CommonUtils.getDensity(HMApp.getApp()));
        params.addProperty("operator", IflyHelper.getNetworkProvider(HMApp.getApp()));
        params.addProperty("net", IflyHelper.getCurrentNetworkType(HMApp.getApp()));
        params.addProperty("ip", IflyHelper.getHostIP());
        params.addProperty("ua", userAgent);
        params.addProperty("ts", System.currentTimeMillis());
        params.addProperty("adw", adWidth);
        params.addProperty("adh", adHeight);
        params.addProperty("dvw", CommonUtils.getScreenWidth(HMApp.getApp()));
        params.addProperty("dvh", CommonUtils.getScreenHeight(HMApp.getApp()));
        params.addProperty("orientation", "0");
        params.addProperty("vendor", IflyHelper.getOSManufacturer());
        params.addProperty("model", IflyHelper.getDeviceModel());
        params.addProperty("lan", "zh-CN");
        params.addProperty("isboot", "0");
        // 媒体信息
        params.addProperty("batch_cnt", "1");
        params.addProperty("appid", appId);
        params.addProperty("appname", appName);
        params.addProperty("pkgname", pkgName);
        params.addProperty("appver", IflyHelper.getVersionName());

        final String url = "http://cs.voiceads.cn/ad/request";

        OkHttpClient okHttpClient = RequestManager2.getInstance().getOkHttpClient();
        final RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params.toString());

        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        // onStart fires on the calling thread before the request is queued; the success,
        // parse-failure and network-failure paths below each end with onFinish.
        if (callback != null) callback.onStart();
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException exception) {
                // OkHttp calls back on a background thread, so the outcome is posted to the UI
                // thread with zero delay before the callback runs.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(IflyException.getException(exception));
                            callback.onFinish();
                        }
                    }

                }, 0);
            }


            @Override
            public void onResponse(Call call, Response resultEntity) throws IOException {
                String response = resultEntity.body().string();
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    JsonArray batchAdArray = jsonObject.getAsJsonArray("batch_ma");
                    // Only the first entry of batch_ma is used; a missing or empty array, or a
                    // body that is not a JSON object, throws and lands in the catch below.
                    JsonObject batchAd = batchAdArray.get(0).getAsJsonObject();

                    final JsonObject result = new JsonObject();
                    result.addProperty("adKey", adKey);
                    // download maps to 2 and redirect to 1, and any other string leaves 0; a
                    // missing adtype throws and goes to the failure path.
                    int adType = 0;
                    switch (batchAd.get("adtype").getAsString()) {
                        case "download":
                            adType = 2;
                            break;
                        case "redirect":
                            adType = 1;
                            break;
                    }
                    result.addProperty("adType", adType);
                    // Fields are copied under renamed keys, e.g. sub_title becomes discription;
                    // Gson's JsonObject.add stores JSON null for an absent source field, so a
                    // missing field shows up as null instead of failing.
                    result.add("packageName", batchAd.get("package_name"));
                    result.add("title", batchAd.get("title"));
                    result.add("discription", batchAd.get("sub_title"));
                    result.add("imgUrl", batchAd.get("image"));
                    result.add("landingUrl", batchAd.get("landing_url"));
                    result.add("deepLink", batchAd.get("deep_link"));
                    result.add("imprUrl", batchAd.get("impr_url"));
                    result.add("clickUrl", batchAd.get("click_url"));
                    result.add("instDownStartUrl", batchAd.get("inst_downstart_url"));
                    result.add("instDownSuccUrl", batchAd.get("inst_downsucc_url"));
                    result.add("instInstallStartUrl", batchAd.get("inst_installstart_url"));
                    result.add("instInstallSuccUrl", batchAd.get("inst_installsucc_url"));
                    result.add("source", batchAd.get("ad_source_mark"));

                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(result.toString());
                                callback.onFinish();
                            }
                        }

                    }, 0);
                } catch (Exception e) {
                    Logging.e("AdConfigsModel", "onResponse error: ", e);
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                // This path passes a null exception, unlike the network failure
                                // path, so callbacks must accept null in onFailure.
                                callback.onFailure(null);
                                callback.onFinish();
                            }
                        }

                    }, 0);
                }
            }

        });
    }

    /**
     * The user agent of the app's web pages, sent with the tracking requests as the page would.
     */
    private static String userAgent;

    /**
     * Replaces the agent used by all later tracking requests; passing null stops the header from
     * being set.
     */
    public static void updateUserAgent(String webUserAgent) {
        userAgent = webUserAgent;
    }

    /**
     * 发送url追踪
     */
    public static void sendTrackingUrl(String url, Map<String, String> params) {
        // Sends a GET with no body; both the failure and the response are ignored.
        OkHttpClient okHttpClient = RequestManager2.getInstance().getOkHttpClient();
        // 构建请求
        Request.Builder builder = new Request.Builder();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }

        // Caller params become headers after the User-Agent; builder.header replaces an earlier
        // value of the same name, so a User-Agent entry in params overrides the stored one.
        if (!MapUtils.isEmpty(params)) {
            for (String name : params.keySet()) {
                builder.header(name, params.get(name));
            }
        }
        builder.url(url);

        okHttpClient.newCall(builder.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }

        });
    }

    /**
     * 发送url数组追踪
     */
    public static void sendTrackingUrls(JSONArray urlArray) {
        // A null or empty array does nothing; each entry is read with optString, so non-string
        // values are sent as their text form, with no extra headers.
        if (urlArray != null && urlArray.length() > 0) {
            for (int i = 0; i < urlArray.length(); i++) {
                String url = urlArray.optString(i);
                sendTrackingUrl(url, null);
            }
        }
    }

    /**
     * 转码非ASCII字符串
     */
    public static String escapeNonAscii(String str) {
        StringBuilder retStr = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (ch > 31 && ch < 127) {
                retStr.append(ch);
            } else {
                retStr.append(String.format("\\u%04x", (int) ch));
            }
        }
        return retStr.toString();
    }
}
