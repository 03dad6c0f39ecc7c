/*
 * Exposes anchor-page actions to a WebView's JavaScript: sharing, applying for a voice
 * recommendation, and opening the receive-records page. The host injects whichever subject the
 * page shows through the setters (an OppAnchor, a user voice or a virtual result), and the share
 * path reads those fields when it runs to pick statistics labels and a share content source. A
 * share request parses the JSON and may first show a one-time status dialog for the user's own
 * voice. share2 then reports statistics and obtains a ShareContent, either directly from a poster
 * URL or asynchronously from AnchorShare. startShare hands that content to a RawShare whose action
 * is chosen by the request's type.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorShare;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.PublishVoiceActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.ShareStatusDialog;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAnchor;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.share.RawShare;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 主播详情页的 JS 接口
 */
public class AnchorJsInterface extends JSInterface {

    private HMBaseActivity activity;
    private VirtualResult virtualResult;
    private HMUserVoice userVoice;
    private OppAnchor anchor;

    /**
     * Statistics labels computed by share2 and read later by the completion callback. Both start
     * as null, and they keep their previous values when no subject is set.
     */
    private String anchorType;
    private String certStatus;

    private String fromType;

    public AnchorJsInterface(HMBaseActivity activity) {
        this.activity = activity;
    }

    public void setVirtualResult(VirtualResult virtualResult) {
        this.virtualResult = virtualResult;
    }

    public void setUserVoice(HMUserVoice userVoice) {
        this.userVoice = userVoice;
    }

    public void setAnchor(OppAnchor anchor) {
        this.anchor = anchor;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    /**
     * Missing JSON keys default to 0 for the ints and to an empty string for the strings, so a
     * request without posterImgUrl takes the AnchorShare path in share2. Any exception, including
     * malformed JSON, ends the call with no share and no message.
     */
    @JavascriptInterface
    public void openShareBtnClick(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            final int type = jsonObject.optInt("type");
            final int bookIndex = jsonObject.optInt("bookIndex");
            final String audioUrl = jsonObject.optString("audioUrl");
            final String bookName = jsonObject.optString("bookName");
            final String posterImgUrl = jsonObject.optString("posterImgUrl");
            String tKey = null;
            boolean showTip = false;
            if (userVoice == null) {
                showTip = false;
            } else {
                // The tip flag is stored per voice batch and defaults to true, so it stays on
                // until the dialog's update callback clears it for that batch.
                tKey = "key.first.share.my.voice.tip:" + userVoice.batchId;
                showTip = AnchorPreferences.getInstance().getBoolean(tKey, true);
            }
            // 首次分享自己制作的声音时先弹出状态对话框
            if (showTip && userVoice != null && userVoice.isMadeByMyself() && userVoice.receiveStatus == 0) {
                final String tipKey = tKey;
                ShareStatusDialog.show(activity, userVoice, new ShareStatusDialog.OnStatusUpdateListener() {
                    @Override
                    public void onStatusUpdated(HMUserVoice updatedVoice) {
                        // Clears the tip for this batch and runs the share. It then reports the
                        // updated receiveStatus when the dialog returned a voice.
                        AnchorPreferences.getInstance().putBooleanAsync(tipKey, false);
                        share2(type, bookIndex, audioUrl, bookName, posterImgUrl);
                        if (updatedVoice != null) {
                            KeepVoiceStat.reportReceiveStatus(updatedVoice.batchId, String.valueOf(updatedVoice.receiveStatus));
                        }
                    }
                });
            } else {
                share2(type, bookIndex, audioUrl, bookName, posterImgUrl);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deserializes the page's JSON into an HMUserVoice and opens the publish screen with it and
     * the activity's log bundle. Blank input does nothing, and only JSON syntax errors are caught
     * and logged.
     */
    @JavascriptInterface
    public void applyForVoiceRecommendation(String json) {
        try {
            if (StringUtils.isNotBlank(json)) {
                Logging.d("JsAnchorDetail", "applyForVoiceRecommendation json = " + json);
                Gson gson = new Gson();
                HMUserVoice userVoice = gson.fromJson(json, HMUserVoice.class);
                Logging.d("JsAnchorDetail", "applyForVoiceRecommendation userVoice = " + userVoice.toString());
                PublishVoiceActivity.publish(activity, userVoice, activity.getLogBundle());
            }
        } catch (JsonSyntaxException e) {
            Logging.e("JsAnchorDetail", "applyForVoiceRecommendation e = " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void gotoReceiveRecordsPage(String json) {
        try {
            if (StringUtils.isNotBlank(json)) {
                Logging.d("JsAnchorDetail", "gotoReceiveRecordsPage json = " + json);
                Gson gson = new Gson();
                HMUserVoice userVoice = gson.fromJson(json, HMUserVoice.class);
                Logging.d("JsAnchorDetail", "gotoReceiveRecordsPage userVoice = " + userVoice.toString());
                KeepVoiceStat.reportVoicePageLeave();
                // The parsed voice replaces the stored one only when one was already set.
                // Otherwise the stored null is passed on to the manage screen.
                if (this.userVoice != null) this.userVoice = userVoice;
                MyVoiceManageActivity.manage(activity, this.userVoice, activity.getLogBundle());
            }
        } catch (JsonSyntaxException e) {
            Logging.e("JsAnchorDetail", "gotoReceiveRecordsPage e = " + e.getMessage());
        }
    }

    @SuppressLint("CheckResult")
    private void share2(final int type, final int shareIndex, final String audioUrl, final String bookName, final String posterImgUrl) {
        if (anchor != null) {
            anchorType = String.valueOf(anchor.type);
            certStatus = "";
        } else if (userVoice != null) {
            // A voice the user made is labelled "3" regardless of its own type.
            if (userVoice.isMadeByMyself()) {
                anchorType = "3";
            } else {
                anchorType = String.valueOf(userVoice.type);
            }
            certStatus = String.valueOf(userVoice.certStatus);
        } else if (virtualResult != null && virtualResult.virtualAnchor != null) {
            // Virtual anchor types are remapped for statistics: 2 becomes "3", 3 becomes "2", and
            // any other value becomes "1". The local variable shadows the field, which is why the
            // assignments use this.anchorType.
            int anchorType = virtualResult.virtualAnchor.type;
            if (anchorType == 2) {
                this.anchorType = "3";
            } else if (anchorType == 3) {
                this.anchorType = "2";
            } else {
                this.anchorType = "1";
            }
            certStatus = String.valueOf(virtualResult.virtualAnchor.certStatus);
        }
        KeepVoiceStat.reportShareDetail("3", String.valueOf(type), anchorType, certStatus);
        final ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onComplete(String platform, int action, HashMap<String, Object> data) {
                // Reads anchorType and certStatus when the share completes. If another share2 call
                // overwrote them in the meantime, this report sends the newer values.
                KeepVoiceStat.reportBookShare(bookName, String.valueOf(platform), anchorType, certStatus);
                if (activity != null) {
                    Bundle logBundle = activity.getLogBundle();
                    if (logBundle != null) {
                        Logging.d("JsAnchorDetail", "logBundle = " + logBundle.toString());
                        // The follow-up launch runs only when the activity's log bundle holds an
                        // OppAct under "log.activityInfo".
                        OppAct oppAct = (OppAct) logBundle.getSerializable("log.activityInfo");
                        if (oppAct != null) {
                            OppActLauncher.show(activity, 10, activity.getPagePath(), activity.getIntent(), null);
                        }
                    }
                }
            }

            // Errors and cancellation from the share are ignored here, and a state change is only
            // logged. Only completion triggers reporting and the follow-up launch.
            @Override
            public void onError(String platform, int action, Throwable e) {

            }

            @Override
            public void onCancel(String platform, int action) {

            }

            @Override
            public void onStateChanged(int type) {
                Logging.i("zhangsan", "zhangsan type = " + type);
            }
        };
        // A non-blank poster URL is shared directly as image content of type 5, with no request.
        // Otherwise the share content is fetched with the share index and fromType as parameters.
        if (StringUtils.isNotBlank(posterImgUrl)) {
            ShareContent shareContent = new ShareContent.ShareContentBuilder().setImageUrl(posterImgUrl).setType(5).build();
            startShare(shareContent, shareCallback, type);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("shareIndex", String.valueOf(shareIndex));
            params.put("fromType", fromType);
            if (anchor != null) {
                // Each branch subscribes with raw Consumer<Object> handlers. On success the value
                // is cast to DTO<ShareContent> and its data is shared. On failure the value is
                // cast to Throwable and shown as a toast plus a log entry.
                AnchorShare.shareOppAnchorWithParams(anchor, params, posterImgUrl).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShareData((DTO<ShareContent>) o);
                    }

                    public void onShareData(DTO<ShareContent> shareContentDTO) throws Exception {
                        startShare(shareContentDTO.data, shareCallback, type);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShareError((Throwable) o);
                    }

                    public void onShareError(Throwable throwable) throws Exception {
                        showShareError(throwable);
                    }
                });
            } else if (virtualResult != null) {
                AnchorShare.shareVirtualResult(virtualResult, params, posterImgUrl, audioUrl).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShareData((DTO<ShareContent>) o);
                    }

                    public void onShareData(DTO<ShareContent> shareContentDTO) throws Exception {
                        startShare(shareContentDTO.data, shareCallback, type);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShareError((Throwable) o);
                    }

                    public void onShareError(Throwable throwable) throws Exception {
                        showShareError(throwable);
                    }
                });
            } else {
                // Reached when neither anchor nor virtualResult is set, so userVoice is passed as
                // it is, possibly null.
                AnchorShare.shareUserVoice(userVoice, params, audioUrl, posterImgUrl).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShareData((DTO<ShareContent>) o);
                    }

                    public void onShareData(DTO<ShareContent> shareContentDTO) throws Exception {
                        startShare(shareContentDTO.data, shareCallback, type);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShareError((Throwable) o);
                    }

                    public void onShareError(Throwable throwable) throws Exception {
                        showShareError(throwable);
                    }
                });
            }
        }
    }

    /**
     * Shows a generic toast and logs the throwable's message when one is present.
     */
    private void showShareError(Throwable throwable) {
        HMToast.show(activity, "分享出现异常");
        if (throwable != null) {
            Logging.e("IOppModule", "分享失败：" + throwable.getMessage());
        } else {
            Logging.e("IOppModule", "分享失败");
        }
    }


    /**
     * Null content does nothing. Otherwise a RawShare is created and the request type picks the
     * action: 2 starts, 1 stops, 3 pauses, 4 resumes and 5 cancels. For any other value the
     * RawShare is created but no action method is called.
     */
    private void startShare(ShareContent shareContent, ShareCallback shareCallback, int type) {
        if (shareContent != null) {
            RawShare rawShare = ModuleRegistry.getShareModule().createRawShare(activity, shareContent, shareCallback);
            if (type == 2) {
                rawShare.start();
            } else if (type == 1) {
                rawShare.stop();
            } else if (type == 3) {
                rawShare.pause();
            } else if (type == 4){
                rawShare.resume();
            } else if (type == 5) {
                rawShare.cancel();
            }
        }
    }
}
