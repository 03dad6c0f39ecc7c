/*
 * Bridges login and user-profile requests from a WebView page to the user module returned by
 * ModuleRegistry.getUserModule(). The login methods start a login or phone-binding flow. When its
 * ResultHandler reports RESULT_OK, or when the user already qualifies, they call
 * notifyLoginSuccess, which runs a loginSuccessCallback script in the WebView with the current
 * user id and may show a toast. getUserJson and getUserProfileJson return JSON strings for the
 * page, or null when nobody is logged in. markUserTag changes the scores of matching tags in the
 * module's tag list in place.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.converter.bean.JsLoginParams;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;
import java.util.List;

public class JsUserHelper {

    /**
     * A null activity makes this a no-op. Unlike loginWithParams, it starts the login flow even
     * when a user is already logged in. The WebView is only called after login returns RESULT_OK;
     * any other result code is ignored, so the page gets no callback on cancel or failure.
     */
    public static final void loginAndCallback(final HMBaseActivity activity, final WebView msgWebView, boolean allowThirdpartyLogin) {
        if (activity != null) {
            Bundle bundle = activity.getLogBundle();
            ModuleRegistry.getUserModule().login(activity, bundle, new ResultHandler() {
                @Override
                public void handleResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        String message = activity.getString(R.string.login_success);
                        notifyLoginSuccess(activity, msgWebView, message);
                    }
                }
            }, allowThirdpartyLogin);
        }
    }

    /**
     * 使用传参登录，支持手机号绑定及登录
     */
    public static final void loginWithParams(final HMBaseActivity activity, final WebView msgWebView, final JsLoginParams params) {
        // activity is dereferenced without a null check, so callers must pass one. The log bundle
        // may be null; a Bundle is created only when a non-blank login tip has to be carried under
        // "key.extern.login.tip".
        Bundle bundle = activity.getLogBundle();
        if (StringUtils.isNotBlank(params.loginTip)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("key.extern.login.tip", params.loginTip);
        }
        IUserModule userModule = ModuleRegistry.getUserModule();
        // There are three outcomes. A user who is not logged in goes through login. A logged-in
        // user who must bind a phone but has none goes through phone binding. Anyone else is
        // reported as logged in at once, with a null message and so no toast.
        if (!userModule.isLogin()) {
            ModuleRegistry.getUserModule().login(activity, bundle, new ResultHandler() {
                @Override
                public void handleResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        String message = activity.getString(R.string.login_success);
                        notifyLoginSuccess(activity, msgWebView, message);
                    }
                }
            }, params.allowThirdpartyLogin);
        } else {
            User user = userModule.getUser();
            String phoneNum = user != null ? user.getPhoneNum() : null;
            if (params.needBindPhoneNumber) {
                if (StringUtils.isNotBlank(phoneNum)) {
                    notifyLoginSuccess(activity, msgWebView, null);
                } else {
                    String title = "绑定手机号";
                    userModule.bindPhoneNoDirect(activity, title, bundle, new ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                String message = activity.getString(R.string.bind_account_phone_success);
                                notifyLoginSuccess(activity, msgWebView, message);
                            }
                        }
                    });
                }
            } else {
                notifyLoginSuccess(activity, msgWebView, null);
            }
        }
    }

    /**
     * Builds a script URL of the form javascript:loginSuccessCallback('<userId>'), with the user
     * id inserted as-is inside the quotes. Exceptions from building or loading it go to
     * ExceptionHandler, so the toast step below still runs.
     */
    private static void notifyLoginSuccess(HMBaseActivity activity, WebView msgWebView, String message) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("javascript:loginSuccessCallback('");
            builder.append(ModuleRegistry.getUserModule().getUserId());
            builder.append("')");
            Log.d("TAG", builder.toString());
            msgWebView.loadUrl(builder.toString());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if (StringUtils.isNotBlank(message)) {
            HMToast.show(activity, message);
        }
    }


    /**
     * js通过此方法获取user
     */
    public static final String getUserJson() {
        // Returns null when nobody is logged in, when the module has no User, or when Gson throws.
        // Any Throwable from serialization is swallowed.
        String result = null;
        IUserModule userModule = ModuleRegistry.getUserModule();
        if (userModule.isLogin()) {
            User user = userModule.getUser();
            if (user != null) {
                try {
                    result = new Gson().toJson(user);
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }


    public static final String getUserProfileJson(HMBaseActivity activity) {
        String result = null;
        IUserModule userModule = ModuleRegistry.getUserModule();
        if (userModule.isLogin()) {

            // Holds the keys userId, nickName and iconUrl. If the module returns no User, nickName
            // and iconUrl stay null in the JSON.
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("userId", ModuleRegistry.getUserModule().getUserId());
            String nickName = null;
            User user = ModuleRegistry.getUserModule().getUser();
            if (user != null) {
                String userNickName = user.getUserNickName();
                // Nickname fallback for a blank nickname with no third-party platform name: the
                // phone number is masked. For example, "12345678901" becomes "123****8901".
                // Without a phone number, or when a platform name is present, the
                // R.string.tab_mine text is used instead.
                if (StringUtils.isBlank(userNickName)) {
                    if (StringUtils.isEmpty(user.getThirdPartyPlatformName())) {
                        String phoneNum = user.getPhoneNum();
                        userNickName = activity.getString(R.string.tab_mine);
                        if (!StringUtils.isBlank(phoneNum)) {
                            userNickName = StringUtils.substring(phoneNum, 0, 3) + "****" + StringUtils.substring(phoneNum, 7, 11);
                        }
                    } else {
                        userNickName = activity.getString(R.string.tab_mine);
                    }
                }
                nickName = userNickName;

                // A "temp_user_avatar" preference takes precedence over the User's own avatar.
                // Either value not starting with "http" is made absolute from the OSS base URL,
                // through different helpers for each source.
                String userAvatar = PreferenceUtils.getInstance().getString("temp_user_avatar");
                if (StringUtils.isBlank(userAvatar)) {
                    userAvatar = user.getUserAvatar();
                    if (StringUtils.isNotBlank(userAvatar) && !user.getUserAvatar().startsWith("http")) {
                        userAvatar = user.absoluteAvatarUrl(AppConfigHelper.getOssUrl());
                    }
                } else {
                    if (!userAvatar.startsWith("http")) {
                        userAvatar = AppConfigHelper.resolveOssUrl(userAvatar);
                    }
                }

                // A blank avatar becomes "", so a known user always gets a non-null iconUrl.
                if (StringUtils.isBlank(userAvatar)) {
                    userAvatar = "";
                }
                // result briefly holds the avatar URL before it is replaced by the map's JSON.
                result = userAvatar;
            }
            map.put("nickName", nickName);
            map.put("iconUrl", result);
            result = MapUtils.mapToJson(map);
        }
        return result;
    }

    /**
     * "04" and "05" give score 1, and any other name gives 0. Every tag in the list whose tagName
     * equals the argument is updated in place; a blank name or a null list changes nothing. For
     * example, markUserTag("04") sets each "04" tag's score to 1.
     */
    public static void markUserTag(String tagName) {
        if (!StringUtils.isBlank(tagName)) {
            List<UserTag> userTags = ModuleRegistry.getUserModule().getTags();
            int tagScore = 0;
            switch (tagName) {
                case "04":
                    tagScore = 1;
                    break;
                case "05":
                    tagScore = 1;
                    break;
            }
            if (userTags != null) {
                for (UserTag userTag : userTags) {
                    if (tagName.equals(userTag.tagName)) {
                        userTag.tagScore = tagScore;
                    }
                }
            }
        }
    }

}
