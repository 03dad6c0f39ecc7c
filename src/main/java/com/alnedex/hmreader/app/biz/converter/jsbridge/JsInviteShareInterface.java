/*
 * Bridges the page's invite-friends share button to native sharing. openInviteShareBtnClick parses
 * the share JSON and requires both a share URL and a poster icon URL. It makes the icon URL
 * absolute against the OSS base. For shareType 1 it either starts the invite share or, when the
 * user is logged out, starts login instead. The listener given at construction hears when a share
 * attempt starts and when that login succeeds, while the share callback only records statistics.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.invitefriends.statistics.InviteStatistics;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邀请好友分享的JS接口
 */
public class JsInviteShareInterface extends JSInterface implements Serializable {
    /**
     * Held for the life of this object and used as the context for the toast, login and share
     * calls.
     */
    private HMBaseActivity activity;
    private InviteShareListener listener;

    public JsInviteShareInterface(HMBaseActivity activity, InviteShareListener inviteShareListener) {
        this.activity = activity;
        this.listener = inviteShareListener;
    }

    @Override
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void openInviteShareBtnClick(String shareInfo) {
        try {
            // onShareStart fires before any parsing, so the listener hears of a start even when
            // the JSON is invalid or the campaign-ended toast follows.
            if (listener != null)
                listener.onShareStart();
            JSONObject info = new JSONObject(shareInfo);
            int shareType = info.optInt("shareType");
            final String shareUrl = info.optString("shareUrl");
            String posterIconUrl = info.optString("posterIconUrl");
            // A blank value for either URL, including a missing key, which optString turns into
            // "", shows the campaign-ended toast instead of sharing.
            if (!StringUtils.isBlank(shareUrl) && !StringUtils.isBlank(posterIconUrl)) {
                String shareImgUrl = absoluteCoverUrl(posterIconUrl, AppConfigHelper.getOssUrl());
                final IShareModule shareModule = ModuleRegistry.getShareModule();
                // Any shareType other than 1 falls through with nothing shared and no toast.
                if (shareType == 1) {
                    IUserModule userModule = ModuleRegistry.getUserModule();
                    final ShareCallback callback = new ShareCallback() {

                        @Override
                        public void onStateChanged(int state) {
                            Logging.d("js-invite-friends", "jdoe shareChannel = " + state);
                            // The state value is recorded as the channel of the share-click
                            // statistic.
                            InviteStatistics.logShareClick(String.valueOf(state));
                        }

                        @Override
                        public void onComplete(String platform, int shareWays, HashMap<String, Object> hashMap) {
                            Logging.d("js-invite-friends", "jdoe shareChannel = " + platform);
                            InviteStatistics.logShareResult(platform);
                        }

                        @Override
                        public void onError(String shareChannel, int shareWays, Throwable throwable) {
                        }

                        @Override
                        public void onCancel(String platform, int shareWays) {
                        }
                    };
                    // When logged out, only login starts here; on a successful result the
                    // listener's onLoginSuccess is called, and this path never calls
                    // shareInviteFriends.
                    if (!userModule.isLogin()) {
                        userModule.login(activity, activity.getLogBundle(), new ResultHandler() {
                            @Override
                            public void handleResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    if (listener != null)
                                        listener.onLoginSuccess();
                                }
                            }
                        }, true);
                    } else {
                        shareModule.shareInviteFriends(activity, shareUrl, shareImgUrl, callback);
                    }
                }
            } else {
                HMToast.show(activity, "本期活动已结束");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String absoluteCoverUrl(String coverUrl, String baseCoverUrl) {
        if (!StringUtils.isBlank(coverUrl)) {
            if (!coverUrl.startsWith("http")) {
                coverUrl = baseCoverUrl + coverUrl;
            }
        }
        return coverUrl;
    }

    /**
     * Implemented by the host to act before a share attempt and after a login started by this
     * bridge succeeds.
     */
    public interface InviteShareListener {
        /**
         * 调起分享前的调用
         */
        void onShareStart();

        /**
         * 登陆成功之后的回调
         */
        void onLoginSuccess();
    }

}
