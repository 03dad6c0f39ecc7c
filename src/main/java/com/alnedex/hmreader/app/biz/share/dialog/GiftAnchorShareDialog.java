/*
 * A bottom share sheet that sends each platform button to a PlatformSharer and then reports the
 * chosen share through the callback and an event bus post. The sharer is built from the given
 * content and callback. The constructor inflates the layout, stretches the window to screen width
 * at the bottom and wires every button to onClick. It creates the sharer only after that, and
 * onClick reads it only when a button is tapped. hideLinkLayout can be called after construction
 * to remove the copy-link entry.
 */
package com.alnedex.hmreader.app.biz.share.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.ShareResultEvent;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.share.b.PlatformSharer;
import com.alnedex.hmreader.lib_biz.share.R;

public class GiftAnchorShareDialog extends VolumeKeyDialog implements View.OnClickListener {

    private ShareCallback callback;
    private PlatformSharer sharer;

    private Context context;
    private ShareContent shareInfo;


    public GiftAnchorShareDialog(Context context, ShareContent shareInfo, ShareCallback callback) {
        super(context, R.style.ShareDialogStyle);
        this.context = context;
        this.callback = callback;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_share_gift_anchor_layout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            //设置背景
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            // 设置宽度
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is set in pixels from the screen width, so the sheet spans the full display
            // rather than the dialog theme's default width.
            layoutParams.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(layoutParams);
        }
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.wechatMoments_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        findViewById(R.id.qzone_layout).setOnClickListener(this);
        findViewById(R.id.sina_layout).setOnClickListener(this);
        findViewById(R.id.link_layout).setOnClickListener(this);

        this.shareInfo = shareInfo;

        // The sharer gets the same content and callback, so platform results reach the caller
        // directly, while this dialog only reports which button was tapped.
        sharer = new PlatformSharer(context);
        sharer.setContent(shareInfo);
        sharer.setCallback(callback);
    }

    @Override
    public void onClick(View v) {
        // Every button dismisses first. Close returns without reporting a share, and sends a
        // cancel result.
        dismiss();
        // Starts at 1, which is what the WeChat button reports because its branch leaves it
        // unchanged; each other platform overwrites it with a value from 2 to 6.
        int shareType = 1;
        int id = v.getId();
        if (id == R.id.btn_close) {
            if (callback != null) callback.onCancel("", 0);
            return;
        }
        if(id == R.id.wechatMoments_layout) {
            sharer.shareToWechatMoments();
            shareType = 2;
        } else if(id == R.id.wechat_layout) {
            sharer.shareToWechat();
        } else if(id == R.id.qq_layout) {
            sharer.shareToQq();
            shareType = 3;
        } else if(id == R.id.qzone_layout) {
            sharer.shareToQZone();
            shareType = 4;
        } else if(id == R.id.sina_layout) {
            if (sharer == null) {
                HMToast.show(context, context.getString(com.alnedex.hmreader.lib_biz.share.R.string.share_failure));
            } else {
                sharer.shareToSinaWeibo();
                shareType = 5;
            }
        } else if (id == R.id.link_layout) {
            // With no content the copy is skipped, and the code below still reports type 1 and
            // posts the event.
            if(shareInfo != null) {
                IflyHelper.copyText(context, "" + sharer.getUrl());
                String toast = context.getString(com.alnedex.hmreader.lib_biz.share.R.string.share_copy_link);
                HMToast.show(getContext(), toast);
                shareType = 6;
            }
        }

        // Every non-close click reaches here, so the callback and the SHARE event always carry the
        // same type, for example 4 after a QZone tap.
        if (callback != null) {
            callback.onStateChanged(shareType);
        }
        EventBusManager.post(EventType.SHARE, new ShareResultEvent(shareType));
    }

    /**
     * Uses GONE so the remaining buttons close the gap; it is valid any time after the
     * constructor, which has already set the content view.
     */
    public void hideLinkLayout() {
        //默认隐藏"复制链接"
        findViewById(R.id.link_layout).setVisibility(View.GONE);
    }

}
