/*
 * Sends a user's tag list to the server and reports the QueryUserTagResp it gets back to a
 * listener. queryUserTags checks its inputs, turns the tags into JSON, adds the last update time
 * and device ID as GET parameters, and enqueues the request. Unlike the loaders that post through
 * Dispatch, this code calls the listener directly, so results arrive on whatever thread the
 * callback runs on.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.JsonUtil;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.biz.user.domain.QueryUserTagResp;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.app.biz.user.userinfo.view.UserTagListener;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.List;

import okhttp3.Call;

public class UserTagsQuery {

    /**
     * This is set only by the constructor and may be null, so every callback checks it before use.
     */
    private UserTagListener listener;

    public UserTagsQuery(UserTagListener listener) {
        this.listener = listener;
    }

    /**
     * Both checks throw IllegalArgumentException before any request is built: one for an ID that
     * UserUtils rejects, one for an empty tag list.
     */
    public CallHandler queryUserTags(String userId, List<UserTag> userTags, long lastUpdateTime) {
        if (!UserUtils.isValidUserId(userId)) {
            throw new IllegalArgumentException("用户ID不合法");
        }
        if (ListUtils.isEmpty(userTags)) {
            throw new IllegalArgumentException("userTags不能为空");
        }
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setDataNodeName("data")
                .addParam("userId", userId)
                .addParam("tags", JsonUtil.objectToJson(userTags))
                .addParam("lastTime", lastUpdateTime)
                .addParam("deviceId", IflyHelper.getDeviceId(HMApp.getApp()))
                .setUrl(UrlConfig.getUserTagsUrl())
                .setCallback(new ActionCallback<QueryUserTagResp>() {
                    @Override
                    public void onResponse(QueryUserTagResp response) {
                        handleResult(response);
                    }

                    void handleResult(QueryUserTagResp queryUserTagResp) {
                        // A null response is turned into a -9999 failure, so the listener gets
                        // onFailure instead of a success with null.
                        if (queryUserTagResp == null) {
                            IflyException e = new IflyException("-9999", "查询用户标签失败");
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(queryUserTagResp);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                });
        Call call = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(call);
    }

}
