/*
 * Builds share payloads for voice anchors and shows the result of a share speed-up. Each public
 * share method fills the caller's parameter map with the user id, channel id, fixed app and
 * version values, a batch id and an anchor type. It then hands the map to buildShareDto, which
 * gets an encrypted share URL from buildShareUrl and wraps a type-4 ShareContent in a DTO that is
 * emitted through Observable.just. showSpeedUpDialog is separate: it shows a ShareReport and
 * passes the continue choice back through ShareCallback.
 */
package com.alnedex.hmreader.app.biz.book.anchor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.DESUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReport;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAnchor;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class AnchorShare {

    /**
     * Puts only shareIndex 0 in a fresh map and passes no icon, so the shared content carries no
     * image URL.
     */
    @SuppressLint("CheckResult")
    public static Observable<DTO<ShareContent>> shareOppAnchor(OppAnchor anchor) {
        Map<String, String> map = new HashMap<>();
        map.put("shareIndex", "0");
        return shareOppAnchorWithParams(anchor, map, null);
    }

    /**
     * Returns a null Observable, not an empty one, when virtualResult or its virtualAnchor is
     * null. The caller's map is written into directly, so any existing values under the same keys
     * are overwritten.
     */
    public static Observable<DTO<ShareContent>> shareVirtualResult(VirtualResult virtualResult, Map<String, String> map, String bgImageUrl, String audioUrl) {
    	Observable<DTO<ShareContent>> observable2 = null;
    	if (null != virtualResult && null != virtualResult.virtualAnchor) {
	        String userId = ModuleRegistry.getUserModule().getUserId();
	
	        map.put("channelId", String.valueOf(IflyHelper.getChannelId(HMApp.getApp())));
	        map.put("userId", userId);
	        map.put("appId", "43");
	        map.put("v", "14");
	        
	        
	        String batchId;
	        int anchorType = virtualResult.virtualAnchor.type;
	        // Types 0 and 1 are shared by anchor id with anchorType "1". Any other type, for
	        // example 3, uses the anchor's tag as batchId with anchorType "2".
	        if(anchorType == 0 || anchorType == 1) {
	        	batchId = virtualResult.virtualAnchor.id;
	        	map.put("anchorType", "1");
	        } else {
	        	batchId = virtualResult.virtualAnchor.tag;
	        	map.put("anchorType", "2");
	        }
	        map.put("batchId", batchId);

	        
	        DTO<ShareContent> shareContentDTO = buildShareDto(map, batchId, audioUrl, virtualResult.virtualAnchor.name, "你绝对想不到，我在用谁的声音听小说", "录10段话就能复刻你的声音，快来和我一起玩！", bgImageUrl);
	        observable2 = Observable.just(shareContentDTO);
    	}
    	return observable2;
    }
    
    /**
     * anchor must be non-null because its fields are read without checks. Unlike
     * shareVirtualResult, the raw anchor type is sent, and anchor.id serves as both batchId and
     * the content source.
     */
    public static Observable<DTO<ShareContent>> shareOppAnchorWithParams(OppAnchor anchor, Map<String, String> map, String iconUrl) {
        String userId = ModuleRegistry.getUserModule().getUserId();

        map.put("channelId", String.valueOf(IflyHelper.getChannelId(HMApp.getApp())));
        map.put("userId", userId);
        map.put("appId", "43");
        map.put("v", "14");
        map.put("batchId", anchor.id);
        map.put("anchorType", String.valueOf(anchor.type));

        DTO<ShareContent> shareContentDTO = buildShareDto(map, anchor.id, anchor.audioUrl, anchor.name, "你绝对想不到，我在用谁的声音听小说", "录10段话就能复刻你的声音，快来和我一起玩！", iconUrl);
        return Observable.just(shareContentDTO);
    }

    /**
     * For a self-made voice, the wording depends on receiveStatus: 1 gives a claim-my-voice title,
     * and any other value gives a try-my-clone title. In both cases voiceName is spliced into the
     * text. Voices made by others get the same generic wording as operation anchors.
     */
    @SuppressLint("CheckResult")
    public static Observable<DTO<ShareContent>> shareUserVoice(HMUserVoice userVoice, Map<String, String> map, String audioUrl, String bgImageUrl) {
        String userId = ModuleRegistry.getUserModule().getUserId();

        map.put("channelId", String.valueOf(IflyHelper.getChannelId(HMApp.getApp())));
        map.put("userId", userId);
        map.put("appId", "43");
        map.put("v", "14");
        map.put("batchId", userVoice.batchId);
        map.put("anchorType", String.valueOf(userVoice.type));
        String title;
        String text;
        
        if (userVoice.isMadeByMyself()) {
            if (userVoice.receiveStatus == 1) {
                title = "想让我为你读书吗？快来领取我的声音";
                text = "我是" + userVoice.voiceName + "，录10段话，就复刻了我的声音，太神奇了！";
            } else {
                title = "超像！这是我复刻的声音，求调戏";
                text = "我是" + userVoice.voiceName + "，录10段话就能复刻你的声音，快来和我一起玩！";
            }
        } else {
            title = "你绝对想不到，我在用谁的声音听小说";
            text = "录10段话就能复刻你的声音，快来和我一起玩！";
        }
        DTO<ShareContent> shareContentDTO = buildShareDto(map, userVoice.batchId, audioUrl, userVoice.voiceName, title, text, bgImageUrl);
        return Observable.just(shareContentDTO);
    }

    /**
     * Audio, image and sharer name are set only when they are non-blank, and the audio URL first
     * goes through AppConfigHelper.resolveOssUrl. The URL may be null when buildShareUrl fails.
     * Only data is filled on the returned DTO.
     */
    private static DTO<ShareContent> buildShareDto(Map<String, String> map, String source, String audioUrl, String voiceName, String title, String text, String bgImageUrl) {
        String shareUrl = buildShareUrl(map);

        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder()
                .setSource(source)
                .setTitle(title)
                .setText(text)
                .setType(4)
                .setUrl(shareUrl);
        if (StringUtils.isNotBlank(audioUrl)) {
            builder.setMusicUrl(AppConfigHelper.resolveOssUrl(audioUrl));
        }

        if (StringUtils.isNotBlank(bgImageUrl)) {
            builder.setImageUrl(bgImageUrl);
        }

        if (StringUtils.isNotBlank(voiceName)) {
            builder.setSharerName(voiceName);
        }

        ShareContent shareContent = builder.build();
        DTO<ShareContent> dto = new DTO<>();
        dto.data = shareContent;
        return dto;
    }

    /**
     * Turns params into JSON, DES-encrypts it, URL-encodes the result and builds
     * lsShareUrl?params=<encoded>&dest=lsshare. The result is null when the config has no extra
     * section or when any step throws.
     */
    private static String buildShareUrl(Map<String, String> params) {
        String shareUrl = null;
        ConfigInfo.ConfigExtra configExtra = AppConfigHelper.getConfigInfo().mConfigExtra;
        if (configExtra != null) {
            String domain = configExtra.lsShareUrl;
            try {
                String json = MapUtils.mapToJson(params);
                Logging.d("IOppModule", "分享参数：" + json);
                String encryption = DESUtil.encryption(json, "DES_KEY_PLACEHOLDER");
                String encode = Uri.encode(encryption);
                shareUrl = domain + "?params=" + encode + "&dest=lsshare";
            } catch (Exception e) {
                // the share URL stays null when the parameters cannot be encoded
            }
        }
        return shareUrl;
    }

    /**
     * Does nothing when shareReport is null. A null callback means the continue button triggers
     * nothing.
     */
    public static void showSpeedUpDialog(Context context, final ShareReport shareReport, final ShareCallback callback) {
        if (shareReport != null) {
            String message;
            boolean showContinueButton = true;
            // speedTime of 60 or more is shown in whole minutes by integer division, so 150 gives
            // 2. A value below 1, including zero or a negative value, means the limit is reached
            // and the continue button is dropped. A value from 1 to 59 is shown in seconds.
            if (shareReport.speedTime >= 60) {
                message = "已为您节省" + shareReport.speedTime / 60 + "分钟，当前仅需要" + shareReport.remainTime + "分钟，继续分享可持续加速";
            } else if (shareReport.speedTime < 1) {
                message = "已为您加速至极限值，暂时无法继续加速哦";
                showContinueButton = false;
            } else {
                message = "已为您节省" + shareReport.speedTime + "秒，当前仅需要" + shareReport.remainTime + "分钟，继续分享可持续加速";
            }
            int color = context.getResources().getColor(R.color.color_333333);
            AlertDialog dialog = new AlertDialog(context);
            // The continue form has a title, a start-aligned message, a success image and
            // continue/cancel buttons. The other form has an untitled message, a single dismiss
            // button and no image.
            if (showContinueButton) {
                dialog.setTitle("加速成功");
                dialog.setMessage(message);
                dialog.setMessageGravity(Gravity.START);
                dialog.setRightButton("继续加速", color, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onContinueSpeedUp();
                        }
                    }
                });
                dialog.setLeftButton("取消");
                dialog.showTopImageView(R.drawable.ic_share_voice_success);
            } else {
                dialog.setMessageNoTitle(message)
                        .setCenterButton("知道了", color, false, null);
                dialog.hideTopImageView();
            }
            dialog.show();
        }
    }

    public interface ShareCallback {
        void onContinueSpeedUp();
    }
}
