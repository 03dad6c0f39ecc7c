/*
 * Updates single user-profile fields on the server and reports each outcome to a LoginListener on
 * the UI thread. Every field setter goes through postUpdate, which checks the user id, sends a PUT
 * carrying one key-value pair and decides success from the raw response's returnCode. uploadAvatar
 * is a two-step chain: it POSTs the image file, and if the reply holds a non-blank iconUrl it
 * calls updateIconUrl, so the final success reaches the view with key "iconUrl". Every failure
 * carries the key and value it belongs to; upload problems use key "file" with the file path.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.biz.user.userinfo.view.LoginListener;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.io.File;

import org.json.JSONObject;

public class ProfileUpdater {

    private final LoginListener view;

    public ProfileUpdater(LoginListener view) {
        this.view = view;
    }

    /**
     * userId must pass UserUtils.isValidUserId, otherwise postUpdate throws
     * IllegalArgumentException before any request is sent; the same holds for the other field
     * setters.
     */
    public CallHandler updateSignature(final String userId, final String signature) {
        return postUpdate(userId, "signature", signature);
    }

    public CallHandler updateNickName(final String userId, final String nickName) {
        return postUpdate(userId, "nickName", nickName);
    }

    public CallHandler updateSex(final String userId, final String sex) {
        return postUpdate(userId, "sex", sex);
    }

    public CallHandler updateBirthday(final String userId, final String birthday) {
        return postUpdate(userId, "birthday", birthday);
    }

    public CallHandler updateRegion(final String userId, final String region) {
        return postUpdate(userId, "region", region);
    }

    /**
     * A blank path throws IllegalArgumentException. A missing file is reported to the view and
     * null is returned, so callers must accept a null handler.
     */
    public CallHandler uploadAvatar(final String userId, final String filePath) {
        if (StringUtils.isBlank(filePath)) {
            throw new IllegalArgumentException("filePath不能为空");
        }
        CallHandler handler = null;
        File file = new File(filePath);
        if (!file.exists()) {
            IflyException exception = new IflyException("-9999", "文件不存在");
            notifyFailure(userId, "file", filePath, exception);
        } else {
            ActionCallback<UploadAvatar> callback = new ActionCallback<UploadAvatar>() {
                @Override
                public void onResponse(UploadAvatar responseData) {
                    onUploadResult(responseData);
                }

                @Override
                public void onFailure(IflyException exception) {
                    notifyFailure(userId, "file", filePath, exception);
                }

                // The upload counts as successful only if the reply holds a non-blank iconUrl;
                // otherwise the failure is reported with code "-9999".
                public void onUploadResult(UploadAvatar result) {
                    if (result != null
                            && !StringUtils.isBlank(result.iconUrl)) {
                        // The handler of this second request is not returned; callers only hold
                        // the upload call's handler.
                        updateIconUrl(userId, result.iconUrl);
                    } else {
                        IflyException exception = new IflyException("-9999", "上传头像文件失败");
                        notifyFailure(userId, "file", filePath, exception);
                    }
                }
            };
            HttpRequest request = HttpRequest.create()
                    .usePost()
                    .setUrl(UrlConfig.getAvatarUploadUrl())
                    .addFile("file", file)
                    .addParam("fileType", "0")
                    .setCallback(callback);
            okhttp3.Call httpCall = RequestManager2.getInstance().enqueueRequest(request);
            handler = new NetworkHandler(httpCall);
        }
        return handler;
    }

    public CallHandler updateIconUrl(final String userId, final String iconUrl) {
        return postUpdate(userId, "iconUrl", iconUrl);
    }

    /**
     * userId is only checked and echoed back to the view; the request itself carries just key and
     * value.
     */
    private CallHandler postUpdate(final String userId, final String key, final String value) {
        if (!UserUtils.isValidUserId(userId)) {
            throw new IllegalArgumentException("UserID不合法");
        }
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onResponse(Object responseData) {

            }

            @Override
            public void onRawResponse(String rawData) {

                IflyException exception = null;
                try {
                    JSONObject jo = new JSONObject(rawData);
                    String returnCode = jo.optString("returnCode");
                    // "0000" means success. Any other code, including the empty string optString
                    // returns when the field is absent, becomes a failure carrying returnMsg; for
                    // example, returnCode "1002" gives an IflyException with code "1002".
                    if ("0000".equals(returnCode)) {
                        notifySuccess(userId, key, value);
                    } else {
                        String message = jo.optString("returnMsg");
                        exception = new IflyException(returnCode, message);
                        notifyFailure(userId, key, value, exception);
                    }
                } catch (Exception e) {
                    // Text that cannot be parsed as JSON, or a null raw string, becomes code
                    // "-9999" with the cause attached.
                    exception = new IflyException("-9999", "更新用户信息失败");
                    exception.setException(e);
                    notifyFailure(userId, key, value, exception);
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                notifyFailure(userId, key, value, exception);
            }
        };
        HttpRequest request = HttpRequest.create()
                .usePut()
                .setUrl(UrlConfig.getUserUpdateUrl())
                .addParam(key, value)
                .setCallback(callback);
        okhttp3.Call httpCall = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(httpCall);
    }


    /**
     * Runs the listener call on the UI thread; the view may be null and is checked there.
     */
    private void notifySuccess(final String userId, final String key, final String value) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onSuccess(userId, key, value);
                }
            }
        };
        Dispatch.getInstance().postByUIThread(action);
    }

    private void notifyFailure(final String userId, final String key, final String value, final IflyException exception) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onFailure(userId, key, value, exception);
                }
            }
        };
        Dispatch.getInstance().postByUIThread(action);
    }
}
