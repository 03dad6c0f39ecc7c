/*
 * Fetches the operation-position list incrementally. The last server time saved under
 * "operation_position_last_time" is sent as lastTime, and the response's sysTime replaces it for
 * the next call. The raw body is parsed by hand inside flatMap. Each activity found under a
 * position gets that position's posId copied onto it. The list is then wrapped with the caller's
 * tag in a ResultDto. A failed request, an empty body, or any parsing exception yields an error
 * DTO that carries the request's error type, return code and message.
 */
package com.alnedex.hmreader.app.biz.oppact.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import org.json.JSONObject;

/**
 * 活动远程请求类
 */
public class OppRemoteQuery {

    public static Observable<ResultDto<List<Opp>>> queryOpPosList(String province, String city, String deviceId, final Object tag) {
        // Defaults to 0 when nothing has been saved yet, so the first request sends lastTime 0.
        long lastTime = PreferenceUtils.getInstance().getLong("operation_position_last_time", 0);
        // Only logs the A/B test value for "activities"; the request does not use it.
        Logging.w("OpPosApi", "测试ABTEST queryOpPosList value = " + ModuleRegistry.getABTestModule().queryAbTestValue("activities"));
        HttpRequest request = HttpRequest.create()
                .useGet()
                .addParam("lastTime", lastTime)
                .addParam("cs", AppConfigHelper.getConfigInfo().getChargeSwitch())
                .addParam("deviceId", deviceId)
                .addParam("province", province)
                .addParam("city", city)
                .setDataNodeName("opPosList")
                .setUrl(UrlConfig.getOpPosListUrl());
        // Void.class is passed because the typed mapping is not used here; parseOpPosResponse
        // reads resultDto.rawBody itself.
        return RequestManager2.getInstance().requestRx(request, Void.class, tag).flatMap(new Function<Object, ObservableSource<ResultDto<List<Opp>>>>() {

            @Override
            public ObservableSource<ResultDto<List<Opp>>> apply(Object o) throws Exception {
                return parseOpPosResponse((ResultDto<Object>) o);
            }

            public ObservableSource<ResultDto<List<com.alnedex.hmreader.app.biz.oppact.domain.Opp>>> parseOpPosResponse(ResultDto<Object> resultDto) throws Exception {
                if (resultDto.success()) {
                    String json = resultDto.rawBody;
                    if (StringUtil.isNotEmpty(json)) {
                        try {
                            // optJSONObject returns null when "data" is absent. The following
                            // optLong then throws NullPointerException, which the catch turns into
                            // the error path.
                            JSONObject dataJson = new JSONObject(json).optJSONObject("data");
                            long sysTime = dataJson.optLong("sysTime");
                            // The timestamp is saved before the list is parsed, so it is kept even
                            // if a later step throws. A missing sysTime is stored as 0.
                            PreferenceUtils.getInstance().putLong("operation_position_last_time", sysTime);

                            // optString gives "" when "opPosList" is absent. Gson turns "" into a
                            // null list, which is still returned as a success with null data.
                            String data = dataJson.optString("opPosList");
                            List<Opp> opps = new Gson().fromJson(data, new TypeToken<List<Opp>>() {
                            }.getType());

                            if (ListUtils.isNotEmpty(opps)) {
                                for (Opp opp : opps) {
                                    // Null positions and positions without content are skipped, as
                                    // are null content items and items without an activity below.
                                    if (opp == null || opp.posContent == null) {
                                        continue;
                                    }
                                    for (OppContent contentItem : opp.posContent) {
                                        if (contentItem == null || contentItem.activity == null) {
                                            continue;
                                        }
                                        // Every activity under one position gets the same posId;
                                        // for example, two contents under a position mark both
                                        // their activities with that position's posId.
                                        contentItem.activity.posId = opp.posId;
                                    }
                                }
                            }
                            DTO<List<Opp>> listDTO = new DTO<List<Opp>>().setData(opps).setTag(tag);
                            return Observable.just(ResultDto.fromDto(listDTO));
                        } catch (Exception e) {
                            Logging.e("IOppModule", "加载运营位数据失败：" + e.getMessage());
                        }
                    }
                }
                // Reached when the request failed, the body was empty, or parsing threw. The error
                // DTO copies the raw result's error type, return code and message so callers see
                // why it failed.
                DTO<List<Opp>> listDTO = DTO.error(resultDto.errorType);
                listDTO.returnCode = resultDto.returnCode;
                listDTO.message = resultDto.message;
                listDTO.tag = tag;
                return Observable.just(ResultDto.fromDto(listDTO));
            }

        });
    }

}
