/*
 * Callback-based app-update check with its helpers. requestUpdate enqueues a validated GET whose
 * result goes to the callback. parseUpdateMsg reads an UpdateMsg from the "data" object of a
 * response body, and getUpdateCacheKey builds a key from version, package and channel.
 * downloadUpdate starts the APK download only when the network is connected.
 */
package com.alnedex.hmreader.app.biz.update.repository.remote;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.DownloadUtils;

import org.json.JSONObject;

public class UpdateApi {

    public void requestUpdate(ActionCallback<UpdateMsg> actionCallback) {
        HttpRequest updateRequest = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getAppUpdateUrl())
                .setValidateResponse(true)
                .setCallback(actionCallback);
        RequestManager2.getInstance().enqueueRequest(updateRequest);
    }

    /**
     * Same inputs as FlowApi.getFlowCacheKey but with no suffix, e.g. "2.1"+"a.b"+5 gives
     * "2.1a.b5", so the two keys never collide.
     */
    public static String getUpdateCacheKey() {
        String channel = IflyHelper.getChannel(HMApp.getApp());
        int chanelId = IflyHelper.changeChanel(channel);
        return IflyHelper.getVersionName() + IflyHelper.getPackageName() + chanelId;
    }

    /**
     * Unlike parseFlowMsg, this expects the wrapper. getJSONObject("data") throws when "data" is
     * missing or not an object, which gives null and a log entry. Missing inner fields default to
     * false, "" or 0.
     */
    public static UpdateMsg parseUpdateMsg(String body) {
        UpdateMsg updateMsg = null;
        try {
            if (!StringUtils.isEmpty(body)) {
                updateMsg = new UpdateMsg();
                JSONObject json = new JSONObject(body).getJSONObject("data");
                updateMsg.setForce(json.optBoolean("isForce"));
                updateMsg.setUpdateContent(json.optString("updateContent"));
                updateMsg.setUpdateTime(json.optString("updateTime"));
                updateMsg.setUpdateType(json.optInt("updateType"));
                updateMsg.setUpdateUrl(json.optString("updateUrl"));
                updateMsg.setUpdateVersion(json.optString("updateVersion"));
                updateMsg.setUpdateVersionCode(json.optLong("updateVersionCode"));
            }
        } catch (Exception e) {
            updateMsg = null;
            Logging.e("UpdateModel", "getUpdateMsg error", e);
        }
        return updateMsg;
    }

    public static void downloadUpdate(Context context, UpdateMsg updateMsg) {
        String urlStr = updateMsg.getUpdateUrl();
        // Name is package + "_" + version code, e.g. "a.b_37", then passed through
        // ApkUtils.toFileName.
        String fileName = context.getPackageName() + "_" + updateMsg.getUpdateVersionCode();
        fileName = ApkUtils.toFileName(fileName);
        urlStr = AppConfigHelper.resolveOssUrl(urlStr);
        // Without a connection only a toast is shown and no download starts.
        if (!IflyHelper.isConnectNetwork(context)) {
            HMToast.show(context, context.getString(R.string.network_not_available));
        } else {
            DownloadUtils.startDownload(context, urlStr, fileName, true, true, null);
        }
    }

}
