/*
 * Fetches and reads the flow config, which holds another app's id, package, version, download URL
 * and several on/off switches. requestFlowConfig enqueues a GET that is parsed by FlowMsgParser
 * and delivered to the callback. getCachedFlowData reads a stored response from preferences under
 * a key tied to version, package and channel, and narrows it to its "data" object. parseFlowMsg
 * turns such a flat object into a FlowMsg, and the last two helpers derive the download URL and a
 * file name from it.
 */
package com.alnedex.hmreader.app.biz.update.repository.remote;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.FlowMsgParser;
import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;
import com.alnedex.hmreader.app.biz.update.presenter.FlowPresenter;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;

import org.json.JSONObject;

public class FlowApi {
    /**
     * Built once when the class initialises, so HMApp.getApp() must already return the application
     * by then.
     */
    private static File cacheFile = new File(HMApp.getApp().getExternalCacheDir() + "/" + FlowPresenter.scheme + "/" + FlowPresenter.configFileName);

    public void requestFlowConfig(ActionCallback<FlowMsg> actionCallback) {
        // A parser class is given here instead of a result type; the outcome reaches
        // actionCallback and nothing is returned.
        HttpRequest flowRequest = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getFlowConfigUrl())
                .setParser(FlowMsgParser.class)
                .setCallback(actionCallback);
        RequestManager2.getInstance().enqueueRequest(flowRequest);
    }

    /**
     * Key is version name + package name + numeric channel id + "flow_configs", e.g. "2.1"+"a.b"+5
     * gives "2.1a.b5flow_configs". A new version or channel therefore looks up a different entry.
     */
    public static String getFlowCacheKey() {
        String channel = IflyHelper.getChannel(HMApp.getApp());
        int chanelId = IflyHelper.changeChanel(channel);
        return IflyHelper.getVersionName() + IflyHelper.getPackageName() + chanelId + "flow_configs";
    }

    /**
     * If the stored string is JSON with a "data" object, only that object is returned. If it has
     * no such object, or it fails to parse, the raw string is returned after the exception is
     * reported. A missing value becomes "".
     */
    public static String getCachedFlowData() {
        String cacheString = PreferenceUtils.getInstance().getString(getFlowCacheKey());
        if (!StringUtils.isBlank(cacheString)) {
            try {
                JSONObject object = new JSONObject(cacheString);
                object = object.optJSONObject("data");
                if (object != null) {
                    cacheString = object.toString();
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        if (cacheString == null) {
            cacheString = "";
        }
        return cacheString;
    }


    /**
     * Expects the flat flow object, as returned by getCachedFlowData, not the wrapper. A null or
     * empty body gives null, and malformed JSON gives null after the exception is reported.
     * Missing fields take the opt defaults 0, 0L and "".
     */
    public static FlowMsg parseFlowMsg(String body) {
        FlowMsg flowMsg = null;
        try {
            if (!StringUtils.isEmpty(body)) {
                flowMsg = new FlowMsg();
                JSONObject resObject = new JSONObject(body);
                flowMsg.setDownloadIsOpen(resObject.optInt("downloadIsOpen"));
                flowMsg.setAlertIsOpen(resObject.optInt("alertIsOpen"));
                flowMsg.setDownloadWordIsOpen(resObject.optInt("downloadWordIsOpen"));
                flowMsg.setDownloadAudioIsOpen(resObject.optInt("downloadAudioIsOpen"));
                flowMsg.setFlowAppId(resObject.optString("flowAppId"));
                flowMsg.setFlowAppName(resObject.optString("flowAppName"));
                flowMsg.setFlowAppSummary(resObject.optString("flowAppSummary"));
                flowMsg.setFlowAppStoreId(resObject.optString("flowAppStoreId"));
                flowMsg.setFlowAppPackageName(resObject.optString("flowAppPackageName"));
                flowMsg.setFlowVersion(resObject.optString("flowVersion"));
                flowMsg.setFlowVersionCode(resObject.optLong("flowVersionCode"));
                flowMsg.setFlowVersionContent(resObject.optString("flowVersionContent"));
                flowMsg.setFlowDeepLink(resObject.optString("flowDeepLink"));
                flowMsg.setFlowVersionUrl(resObject.optString("flowVersionUrl"));
            }
        } catch (Exception e) {
            flowMsg = null;
            ExceptionHandler.handle(e);
        }
        return flowMsg;
    }

    public static String getFlowDownloadPath(FlowMsg flowMsg) {
        // flowMsg must be non-null; the stored URL is passed through resolveOssUrl before use.
        String urlStr = flowMsg.getFlowVersionUrl();
        urlStr = AppConfigHelper.resolveOssUrl(urlStr);
        return urlStr;
    }

    public static String getFlowFileName(FlowMsg flowMsg) {
        String packageName = flowMsg.getFlowAppPackageName();
        long versionCode = flowMsg.getFlowVersionCode();
        // Package name plus version code, e.g. "a.b" and 12 give "a.b12" before
        // ApkUtils.toFileName. An empty package name leaves just the version code.
        String fileName = packageName + versionCode;
        fileName = ApkUtils.toFileName(fileName);
        return fileName;
    }
}
