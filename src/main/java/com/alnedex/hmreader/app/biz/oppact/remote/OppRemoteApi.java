/*
 * Builds GET requests for the operation-position list and for activity status, participation and
 * details, and queues them on RequestManager2. The callback-style calls hand their result to the
 * caller's ActionCallback. The status and participation calls also return a NetworkHandler
 * wrapping the okhttp Call, while fetchOppList returns nothing. queryActWithStatus returns an
 * Observable instead of taking a callback. loadCachedOppList reads the list that OppLocalCache
 * saves, synchronously on the calling thread.
 */
package com.alnedex.hmreader.app.biz.oppact.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.OppActParticipateParser;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActWithStatus;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 活动远程请求类
 */
public class OppRemoteApi {

    /**
     * The caller supplies lastTime, and province and city are always sent empty. Only the
     * "opPosList" node of the response is handed to the callback.
     */
    public void fetchOppList(long lastTime, String deviceId, ActionCallback<List<Opp>> callback) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .addParam("lastTime", lastTime)
                .addParam("cs", AppConfigHelper.getConfigInfo().getChargeSwitch())
                .addParam("deviceId", deviceId)
                .addParam("province", "")
                .addParam("city", "")
                .setDataNodeName("opPosList")
                .setUrl(UrlConfig.getOpPosListUrl())
                .setCallback(callback);
        RequestManager2.getInstance().enqueueRequest(request);
    }

    /**
     * Returns null when the key is missing, the stored string is blank, or the JSON cannot be
     * parsed. A stored "[]" returns an empty list instead.
     */
    public List<Opp> loadCachedOppList() {
        String jsonStr = PreferenceUtils.getInstance().getString("operation_position_data", "");
        List<Opp> opps = null;
        if (StringUtils.isNotBlank(jsonStr)) {
            try {
                Type t = new TypeToken<List<Opp>>() {
                }.getType();
                opps = new Gson().fromJson(jsonStr, t);
            } catch (Throwable th) {
                // 解析失败时返回 null
            }
        }
        return opps;
    }

    public CallHandler queryActStatus(long activityId, String deviceId, ActionCallback<OppActStatus> callback){
        HttpRequest request = HttpRequest.create().useGet()
                .addParam("deviceId", deviceId)
                .addParam("activityId", activityId)
                .setUrl(UrlConfig.getOpPosActivityCheckUrl())
                .setCallback(callback);
        // enqueueRequest returns the queued okhttp Call, which is wrapped so the caller holds a
        // CallHandler rather than the raw Call.
        okhttp3.Call call = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(call);
    }

    /**
     * 参与活动
     */
    public CallHandler participate(String deviceId, long activityId, ActionCallback<OppActParticipateResult> callback){
        // Unlike the other requests, this one names a dedicated parser class and sets no data
        // node.
        HttpRequest request = HttpRequest.create().useGet()
                .addParam("deviceId", deviceId)
                .addParam("activityId", activityId)
                .setUrl(UrlConfig.getOpPosActivityParticipateUrl())
                .setParser(OppActParticipateParser.class)
                .setCallback(callback);
        okhttp3.Call call = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(call);
    }

    /**
     * 查询包含状态的活动信息
     */
    public Observable<ResultDto<OppActWithStatus>> queryActWithStatus(String activityId, String deviceId){
        // Here activityId is a String, and requestRx maps the "data" node to OppActWithStatus with
        // a null tag.
        HttpRequest request = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getOpPosActivityUrl())
                .addParam("activityId", activityId)
                .addParam("deviceId", deviceId)
                .setDataNodeName("data");
        return RequestManager2.getInstance().requestRx(request, OppActWithStatus.class, null);
    }

}
