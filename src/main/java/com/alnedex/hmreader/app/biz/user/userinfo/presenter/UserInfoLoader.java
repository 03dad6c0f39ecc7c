/*
 * Fetches a user's profile by ID and reports either the parsed User or an error to a listener on
 * the UI thread. loadUserInfo checks the ID first, then enqueues a GET request whose response is
 * parsed into a User. Its callback accepts the result only when the returned ID matches the
 * requested one, and there is no retry.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import android.text.TextUtils;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.UserParser;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.biz.user.userinfo.view.UserInfoListener;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

public class UserInfoLoader {

    private final UserInfoListener listener;

    public UserInfoLoader(UserInfoListener listener) {
        this.listener = listener;
    }

    /**
     * For an ID that UserUtils rejects, this throws IllegalArgumentException synchronously, so
     * callers must handle it. Otherwise it returns a handler that wraps the enqueued call.
     */
    public CallHandler loadUserInfo(final String userId) throws IllegalArgumentException {
        if (!UserUtils.isValidUserId(userId)) {
            throw new IllegalArgumentException("UserID不合法");
        }
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onResponse(Object response) {
                User user = (User) response;
                handleUser(user);
            }

            // A null user, or one whose ID differs from the requested ID (for example, asking for
            // 1001 and getting 1002), is reported through onFailure with code -9999. A mismatched
            // reply therefore never reaches onSuccess.
            void handleUser(User user) {
                if (user == null
                        || !TextUtils.equals(userId, user.getUserId())) {
                    onFailure(new IflyException("-9999", "请求信息错误"));
                    return;
                }
                notifyUserLoaded(user);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(IflyException e) {
                // Failures pass the requested ID to the listener along with the exception.
                notifyUserLoadFailed(userId, e);
            }
        };
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getUserQueryUrl())
                .setParser(UserParser.class)
                .addParam("userId", userId)
                .setCallback(callback);
        Call call = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(call);
    }

    /**
     * This runs on the UI thread. The ID passed is the user's own, which the check in handleUser
     * has already made equal to the requested one.
     */
    private void notifyUserLoaded(final User user) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(user.getUserId(), user);
                }
            }
        });
    }

    private void notifyUserLoadFailed(final String userId, final IflyException e) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(userId, e);
                }
            }
        });
    }

}
