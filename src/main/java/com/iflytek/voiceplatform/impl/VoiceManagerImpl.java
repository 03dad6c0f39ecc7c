/*
 * Implements voice deletion and paged voice listing as JSON requests to the API server. Each
 * method first checks its arguments and the configured app id; on failure it reports
 * ERROR_PARAM_INVALID through ResultDispatcher and returns early. Otherwise it wraps a non-null
 * listener in ErrorCodeListenerWrapper and builds the request through JsonRequestHelper with the
 * token, path, ServerConfig base URL and JSON parameters. Deletion adapts its Boolean listener
 * through DeleteResultListener, while listing parses the reply with VoiceListResponseParser.
 */
package com.iflytek.voiceplatform.impl;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.protocol.ErrorCodeListenerWrapper;
import com.iflytek.voiceplatform.protocol.VoiceListResponseParser;
import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.voiceplatform.base.constants.ApiPaths;
import com.iflytek.voiceplatform.base.constants.RequestKeys;
import com.iflytek.voiceplatform.base.constants.ResultCodes;
import com.iflytek.voiceplatform.base.json.JsonParamBuilder;
import com.iflytek.voiceplatform.base.json.JsonRequestHelper;
import com.iflytek.voiceplatform.base.json.ResultParser;
import com.iflytek.voiceplatform.base.util.ResultDispatcher;
import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.voiceplatform.interfaces.IVoiceManager;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

/**
 * 声音管理实现.
 */
public class VoiceManagerImpl implements IVoiceManager {

    private final static String LOG_TAG = "VoiceManagerImpl";


    /**
     * 删除声音
     *
     * @param userId   接入方用户id
     * @param token    用户凭证
     * @param voiceId  语音ID
     * @param listener 回调监听函数
     */
    @Override
    public void deleteVoice(String userId, String token, String voiceId,
                            IActionResultListener<Boolean> listener) {

        // The real token is printed only when it is null or empty; any other value is logged as
        // ***.
        Logging.d(LOG_TAG, "deleteVoice()| userId= " + userId + ", token= " + (StringUtils.isEmpty(token) ? token : "***") + ", voiceId= " + voiceId + " mListener= " + listener);

        // Any null or empty argument fails fast, before any network request is built.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token) || StringUtils.isEmpty(voiceId)) {
            ResultDispatcher.notifyError(listener, ResultCodes.ERROR_PARAM_INVALID, "param is null or empty!");
            return;
        }


        // An empty app id means the app was not set up, so the request is refused.
        if (StringUtils.isEmpty(AppConfig.getAppId())) {
            Logging.d(LOG_TAG, "deleteVoice()| appId is empty");
            ResultDispatcher.notifyError(listener, ResultCodes.ERROR_PARAM_INVALID, "initialize not called?");
            return;
        }

        /**
         * 封装一层对错误码的转换
         */
        if (listener != null) {
            // Only a non-null listener is wrapped. A null one stays null, and DeleteResultListener
            // then drops every callback.
            listener = new ErrorCodeListenerWrapper<Boolean>(listener);
        }

        // The cast gives the null argument the ResultParser type for overload resolution. With no
        // parser, DeleteResultListener turns whatever arrives into true.
        JsonRequestHelper.create((ResultParser) null)
                .setTag("deleteVoice")
                .setToken(token)
                .setPath(ApiPaths.DELETE_VOICE_PATH)
                .setBaseUrl(ServerConfig.getApiUrl())
                .setParam(JsonParamBuilder.create()
                        .putParam(RequestKeys.THIRD_USER_ID, new String[]{userId})
                        .putParam(RequestKeys.VOICE_ID, new String[]{voiceId}))
                .setListener(new DeleteResultListener(listener)).execute();
    }

    /**
     * 获取声音列表
     *
     * @param userId   接入方用户id
     * @param token    用户凭证
     * @param offset   表示起始位置
     * @param count    接口返回最大数量
     * @param listener 回调监听函数
     */
    @Override
    public void queryVoices(String userId, String token, int offset, int count,
                            IActionResultListener<VoiceListResponse> listener) {

        Logging.d(LOG_TAG, "queryVoices()| userId= " + userId + ", token= " + (StringUtils.isEmpty(token) ? token : "***") + " mListener= " + listener);

        // An offset of 0 is allowed, but count must be at least 1. For example, offset 0 with
        // count 20 passes, while count 0 or offset -1 is rejected.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token) || offset < 0 || count <= 0) {
            ResultDispatcher.notifyError(listener, ResultCodes.ERROR_PARAM_INVALID, "param is null or empty!");
            return;
        }

        if (StringUtils.isEmpty(AppConfig.getAppId())) {
            Logging.d(LOG_TAG, "queryVoices()| appId is empty");
            ResultDispatcher.notifyError(listener, ResultCodes.ERROR_PARAM_INVALID, "initialize not called?");
            return;
        }

        /**
         * 封装一层对错误码的转换
         */
        if (listener != null) {
            // Wrapping comes after validation, so errors from the checks above reach the caller's
            // listener directly, without the wrapper.
            listener = new ErrorCodeListenerWrapper<VoiceListResponse>(listener);
        }

        // The parser turns the server reply into a VoiceListResponse for the listener.
        JsonRequestHelper.create(new VoiceListResponseParser())
                .setTag("queryVoices")
                .setToken(token)
                .setPath(ApiPaths.LIST_VOICES_PATH)
                .setBaseUrl(ServerConfig.getApiUrl())
                .setParam(JsonParamBuilder.create()
                        .putParam(RequestKeys.THIRD_USER_ID, new String[]{userId})
                        .putParam(RequestKeys.OFFSET, offset)
                        .putParam(RequestKeys.COUNT, count)
                        .putParam(RequestKeys.NEED_TOTAL, 1))
                .setListener(listener).execute();
    }

}
