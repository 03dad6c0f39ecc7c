/*
 * Sends one ShareContent to a chosen social platform through ShareSDK and reports the outcome. A
 * caller constructs it with a Context, sets content and callback, and then calls one shareTo*
 * method. That method checks the platform and its installed client, maps the content type to
 * title, text and share kind, registers this object as the platform's action listener and starts
 * the share. The SDK later calls onComplete, onError or onCancel, which pass a platform code to
 * the callback and, for type 4 content, post a ShareStateEvent; early failures reach the callback
 * as onCancel with an empty code.
 */
package com.alnedex.hmreader.app.biz.share.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.BitmapUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.ShareStateEvent;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.lib_biz.share.R;

import java.util.HashMap;

/**
 * 分享的实际执行者
 */
public class PlatformSharer implements PlatformActionListener {

    /**
     * Used for toasts, string resources and decoding the bundled default image.
     */
    private Context context;
    /**
     * Must be set before sharing and still be set when the SDK reports back, because getUrl,
     * shareToQZone, shareToWechat and postShareEvent read it without a null check.
     */
    private ShareContent content;
    /**
     * Optional; every use is null-checked, so without it only the toasts and event-bus posts
     * remain.
     */
    private ShareCallback callback;

    /**
     * Only affects the code reported for the Wechat platform: "8" instead of "1".
     */
    private boolean wechatAlt; // is wechat alternative

    public void setWechatAlt(boolean wechatAlt) {
        this.wechatAlt = wechatAlt;
    }

    public PlatformSharer(Context context) {
        this.context = context;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setContent(ShareContent content) {
        this.content = content;
    }

    public String getUrl() {
        return content.getUrl();
    }

    // 使用QQ分享
    public void shareToQq() {
        // Missing content is reported through notifyFailure, that is onCancel with code "" and
        // action 0, not through onError.
        if (content == null) {
            notifyFailure();
            return;
        }
        Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
        if (qqPlatform == null) {
            Logging.e("ShareTrace", "ShareSDK.getPlatform(QQ.NAME) return null");
            notifyFailure();
            return;
        }
        // When the QQ client is not valid, the user sees the no_qq_client toast and the share is
        // reported as failed before any parameters are built.
        if (!qqPlatform.isClientValid()) {
            HMToast.show(context, context.getString(R.string.no_qq_client));
            notifyFailure();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        // Type 5 is an image-only share: only the image URL is sent, and title, text and link are
        // left out.
        if (content.getType() == 5) {
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setImageUrl(content.getImageUrl());
        } else {
            String title = null;
            // Type 1 wraps the title as a reading phrase, so title "B" gives "我正在读《B》"; type 6
            // gives "我正在为你读《B》"; any other type uses the title unchanged.
            if (content.getType() == 1) {
                title = "我正在读《" + content.getTitle() + "》";
            } else if (content.getType() == 6){
                title = "我正在为你读《" + content.getTitle() + "》";
            } else {
                title = content.getTitle();
            }
            sp.setTitle(title);
            String text = null;
            // Type 6 replaces the content text with a fixed recommendation line; all other types
            // send content.getText().
            if (content.getType() == 6) {
                text = "这本书不错，希望你也会喜欢，快来听吧";
            } else {
                text = content.getText();
            }
            sp.setText(text);
            sp.setImageUrl(content.getImageUrl());
            // QQ receives the link as the title URL, and the music URL is added only when it is
            // non-empty.
            sp.setTitleUrl(getUrl());
            if (!TextUtils.isEmpty(content.getMusicUrl())) {
                sp.setMusicUrl(content.getMusicUrl());
            }
        }
        // Registering this object routes the SDK's result to onComplete, onError or onCancel
        // below.
        qqPlatform.setPlatformActionListener(this);
        qqPlatform.share(sp);
    }

    // 使用QZone分享
    public void shareToQZone() {
        // Unlike shareToQq, neither the platform nor content is null-checked here, so content must
        // be set before calling.
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        if (!platform.isClientValid()) {
            HMToast.show(context, context.getString(R.string.no_qq_client));
            notifyFailure();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        if (content.getType() == 5) {
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setImageUrl(content.getImageUrl());
        } else {
            String title = null;
            if (content.getType() == 1) {
                title = "我正在读《" + content.getTitle() + "》";
            } else if (content.getType() == 6){
                // Unlike the QQ wording, type 6 puts the sharer's name first: sharer "A" and title
                // "B" give "A正在为你读《B》", and with the default "" name it starts at "正在为你读".
                title = content.getSharerName() + "正在为你读《" + content.getTitle() + "》";
            } else {
                title = content.getTitle();
            }
            sp.setTitle(title);
            String text = null;
            if (content.getType() == 6) {
                text = "这本书不错，我觉得你会喜欢，快来听听";
            } else {
                text = content.getText();
            }
            sp.setText(text);
            // QZone gets an image URL or a local file path through applyImagePath, not decoded
            // bitmap data.
            applyImagePath(sp);
            sp.setTitleUrl(getUrl());
            // The site name is the content title, and the site URL is the same link as the title
            // URL.
            sp.setSite(content.getTitle());
            sp.setSiteUrl(getUrl());
            if (!TextUtils.isEmpty(content.getMusicUrl())) {
                sp.setMusicUrl(content.getMusicUrl());
            }
        }
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    // 分享到朋友圈
    public void shareToWechatMoments() {
        if (content == null) {
            notifyFailure();
            return;
        }
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        if (platform == null) {
            Logging.e("ShareTrace", "ShareSDK.getPlatform(WechatMoments.NAME) return null");
            notifyFailure();
            return;
        }
        if (!platform.isClientValid()) {
            HMToast.show(context, context.getString(R.string.no_wechat_client));
            notifyFailure();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        // Types 5 and 7 send a pure image; otherwise an empty music URL gives a web page and a
        // non-empty one a music share, so type 2 with musicUrl "" becomes SHARE_WEBPAGE.
        if (content.getType() == 5 || content.getType() == 7) {
            sp.setShareType(Platform.SHARE_IMAGE);// 纯图定义
        } else if (TextUtils.isEmpty(content.getMusicUrl())) {
            sp.setShareType(Platform.SHARE_WEBPAGE); // 图文定义
        } else {
            sp.setShareType(Platform.SHARE_MUSIC); // 解析可用的音乐定义
            sp.setMusicUrl(content.getMusicUrl());
        }

        StringBuffer buffer = new StringBuffer();
        // Type 3 appends "[title]," and the text after the share_like string, so title "T" and
        // text "S" end in "[T],S"; types 1 and 6 use the reading phrases, with the sharer's name
        // in front for type 6.
        if (content.getType() == 3) {
            buffer.append(context.getString(R.string.share_like)).append("[").append(content.getTitle()).append("],")
                    .append(content.getText());
        } else if (content.getType() == 1) {
            buffer.append("我正在读").append("《").append(content.getTitle()).append("》");
        } else if (content.getType() == 6) {
            buffer.append(content.getSharerName()).append("正在为你读").append("《").append(content.getTitle()).append("》");
        } else {
            buffer.append(content.getTitle());
        }
        sp.setTitle(buffer.toString());
        String text = null;
        if (content.getType() == 6) {
            text = "这本书不错，我觉得你会喜欢，快来听听";
        } else {
            text = content.getText();
        }
        sp.setText(text);
        // Moments takes the link through setUrl rather than the title URL used for QQ.
        sp.setUrl(getUrl());
        applyImage(sp);
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * Uses the image URL when it is not blank; otherwise decodes the bundled default_share_image
     * and sends it as image data.
     */
    public void applyImage(Platform.ShareParams params) {
        if (StringUtils.isNotBlank(content.getImageUrl())) {
            params.setImageUrl(content.getImageUrl());
        } else {
            params.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_share_image));
        }
    }

    /**
     * Same choice as applyImage but for a file path: reuses the file at
     * BitmapUtils.getDefaultImagePath when it exists, otherwise writes the bundled image out
     * through saveDefaultImage and uses the path it returns.
     */
    public void applyImagePath(Platform.ShareParams params) {
        if (StringUtils.isNotBlank(content.getImageUrl())) {
            params.setImageUrl(content.getImageUrl());
        } else {
            if (BitmapUtils.getDefaultImagePath().exists()) {
                params.setImagePath(BitmapUtils.getDefaultImagePath().getAbsolutePath());
            } else {
                String path = saveDefaultImage();
                params.setImagePath(path);
            }
        }
    }

    /**
     * Decodes the bundled default image and hands it to BitmapUtils to save, returning the path
     * that call gives back.
     */
    private String saveDefaultImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_share_image);
        return BitmapUtils.saveBitmapToSDCard(bitmap);
    }

    // 分享到微信好友
    public void shareToWechat() {
        // Same flow as the Moments share, but only type 5 is a pure image, types 1 and 6 use the
        // QQ wording without a sharer name, and content is read without a null check.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        if (platform == null) {
            Logging.e("ShareTrace", "ShareSDK.getPlatform(Wechat.NAME) return null");
            notifyFailure();
            return;
        }
        if (!platform.isClientValid()) {
            HMToast.show(context, context.getString(R.string.no_wechat_client));
            notifyFailure();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        if (content.getType() == 5) {
            sp.setShareType(Platform.SHARE_IMAGE);// 纯图定义
        } else {
            if (TextUtils.isEmpty(content.getMusicUrl())) {
                sp.setShareType(Platform.SHARE_WEBPAGE); // 图文定义
            } else {
                sp.setShareType(Platform.SHARE_MUSIC); // 解析可用的音乐定义
                sp.setMusicUrl(content.getMusicUrl());
            }
        }
        String title = null;
        if (content.getType() == 1) {
            title = "我正在读《" + content.getTitle() + "》";
        } else if (content.getType() == 6){
            title = "我正在为你读《" + content.getTitle() + "》";
        } else {
            title = content.getTitle();
        }
        sp.setTitle(title);
        String text = null;
        if (content.getType() == 6) {
            text = "这本书不错，希望你也会喜欢，快来听吧";
        } else {
            text = content.getText();
        }
        sp.setText(text);
        sp.setUrl(getUrl());
        applyImage(sp);
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    // 使用新浪微博分享
    public void shareToSinaWeibo() {
        // Here the platform and client are checked before content, so the install toast can appear
        // even when no content is set.
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (platform == null) {
            Logging.e("ShareTrace", "ShareSDK.getPlatform(SinaWeibo.NAME) return null");
            notifyFailure();
            return;
        }
        if (!platform.isClientValid()) {
            HMToast.show(context, context.getString(R.string.no_sina_client));
            notifyFailure();
            return;
        }
        if (content == null) {
            notifyFailure();
            return;
        }
        // Weibo gets one text with the link written into it rather than a separate URL field; only
        // type 5 sets an image share kind.
        Platform.ShareParams sp = new Platform.ShareParams();
        StringBuffer buffer = new StringBuffer();
        if (content.getType() == 2) {
            buffer.append(context.getString(R.string.sina_share_text_article)).append(" 《").append(content.getTitle()).append("》 ")
                    .append(context.getString(R.string.words_and_audio)).append(getUrl());
        } else if (content.getType() == 3) {
            buffer.append(context.getString(R.string.sina_share_text_author)).append(" 《").append(content.getTitle()).append("》 ")
                    .append(content.getText()).append(getUrl());
        } else if (content.getType() == 4) {
            // Type 4 joins title and link with a colon: title "T" and link "u" give "T:u".
            buffer.append(content.getTitle()).append(":").append(getUrl());
        } else if (content.getType() == 5) {
            sp.setShareType(Platform.SHARE_IMAGE);
            // Type 5 sends a fixed promotional line followed directly by the link.
            buffer.append("黑科技！录几句话，就能模仿我的声音。全球限量3000名，我抢到了体验名额送给你们，先到先得：")
                    .append(content.getUrl());
        } else if (content.getType() == 1) {
            buffer.append("我正在读").append("《").append(content.getTitle()).append("》，")
                    .append(content.getText()).append(": ").append(getUrl());
        } else if (content.getType() == 6) {
            buffer.append("我正在为你读").append("《").append(content.getTitle()).append("》，")
                    .append("这本书不错，希望你也会喜欢，快来听吧").append(": ").append(getUrl());
        } else {
            buffer.append(context.getString(R.string.sina_share_text_book)).append(" 《").append(content.getTitle()).append("》 ")
                    .append(content.getText()).append(": ").append(getUrl());
        }
        sp.setText(buffer.toString());
        // Unlike the Wechat and QZone paths, no default image is put in place when the image URL
        // is blank.
        sp.setImageUrl(content.getImageUrl());
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    @Override
    public void onComplete(final Platform platform, final int code, final HashMap<String, Object> data) {
        // Posts to the UI thread so the callback and the success event run there, whatever thread
        // the SDK reports on.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                Logging.d("SharePresenter", "分享成功");
                if (callback != null) {
                    callback.onComplete(getPlatformCode(platform), code, data);
                }
                postShareEvent(1);
            }
        });
    }

    @Override
    public void onError(final Platform platform, final int code, final Throwable throwable) {
        // Also posted to the UI thread because it shows a toast; unlike onComplete, the event is
        // posted before the callback runs.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                Logging.d("SharePresenter", "分享失败");
                HMToast.show(context, context.getString(R.string.share_failure));
                postShareEvent(2);
                if (callback != null) {
                    callback.onError(getPlatformCode(platform), code, throwable);
                }
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int code) {
        Logging.d("SharePresenter", "分享取消");
        postShareEvent(3);
        if (callback != null) {
            callback.onCancel(getPlatformCode(platform), code);
        }
    }

    // 状态: 1 成功, 2 失败, 3 取消
    private void postShareEvent(int state) {
        // Only type 4 content produces a ShareStateEvent; other types are reported through the
        // callback alone.
        if (content.getType() == 4) {
            EventBusManager.post(EventType.SHARE, new ShareStateEvent(state));
        }
    }

    /**
     * Maps the platform's stored name to a channel code: Wechat "1" (or "8" when wechatAlt is
     * set), WechatMoments "2", QQ "3", QZone "4", SinaWeibo "5", and any other name "".
     */
    private String getPlatformCode(Platform platform) {
        PlatformDb db = platform.getDb();
        String result;
        if (db != null) {
            switch (db.getPlatformNname()) {
                case "Wechat":
                    result = wechatAlt ? "8" : "1";
                    break;
                case "WechatMoments":
                    result = "2";
                    break;
                case "QQ":
                    result = "3";
                    break;
                case "QZone":
                    result = "4";
                    break;
                case "SinaWeibo":
                    result = "5";
                    break;
                default:
                    result = "";
                    break;
            }
        } else {
            // Without a PlatformDb the code falls back to the Moments code "2".
            result = "2";
        }
        return result;
    }

    /**
     * Reports the pre-checks that stop a shareTo* method as onCancel with code "" and action 0;
     * onError is kept for failures the SDK reports.
     */
    private void notifyFailure() {
        if (callback != null) {
            callback.onCancel("", 0);
        }
    }
}
