/*
 * A bottom share sheet whose layout depends on the content's mode and type. Its platform buttons
 * call a PlatformSharer and report the chosen share type through an optional callback and a SHARE
 * event bus post. The constructor picks one of six layouts, wires the buttons those layouts share,
 * and where present loads a preview image with Glide and wires a face-to-face QR entry. It creates
 * the sharer last, which works because listeners read the sharer only when clicked. A close, back
 * key or outside touch reaches the callback through notifyCancel, and the hide and show methods
 * adjust the visible entries after construction.
 */
package com.alnedex.hmreader.app.biz.share.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.photoview.PhotoView;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.ShareResultEvent;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.share.b.PlatformSharer;
import com.alnedex.hmreader.lib_biz.share.R;

/**
 * 分享弹窗
 */

public class ShareDialog extends VolumeKeyDialog implements View.OnClickListener {

    /**
     * May be null, since the two-argument constructor passes null, so every use is null-checked.
     */
    private ShareCallback callback;
    private PlatformSharer sharer;

    private LinearLayout wechatGroupLayout;
    private LinearLayout wechatMomentsLayout;
    private LinearLayout wechatLayout;
    private LinearLayout qqLayout;
    private LinearLayout qzoneLayout;
    private LinearLayout sinaLayout;
    private LinearLayout linkLayout;
    private LinearLayout faceToFaceLayout;
    private Context context;
    /**
     * Set only for the plain single-line layout and null with any other, where hideTitleAndMessage
     * does nothing.
     */
    private TextView titleView;
    private TextView messageView;
    private PhotoView photoView;

    private ShareContent shareInfo;


    public ShareDialog(Context context, ShareContent shareGoodsInfo) {
        this(context, shareGoodsInfo, null);
    }

    public ShareDialog(Context context, ShareContent shareInfo, ShareCallback callback) {
        super(context, com.alnedex.hmreader.lib_biz.share.R.style.ShareDialogStyle);
        this.context = context;
        this.callback = callback;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        String imageUrl = shareInfo.getImageUrl();
        // Mode 2 selects the single-line layouts; any other mode uses the standard ones.
        boolean singleLine = shareInfo.getMode() == 2;
        // A preview needs type 5 and a non-blank URL: type 5 with mode 2 gives singleline2, while
        // type 5 with a blank URL in a non-2 mode gives dialog_share_layout.
        boolean hasImage  = shareInfo.getType() == 5 && StringUtils.isNotBlank(imageUrl);


        if(singleLine){
            // Type 7 gets a dedicated WeChat group button; its listener reads sharer at click
            // time, which works because sharer is assigned at the end of this constructor.
            if(shareInfo.getType() == 7){//当前分享类型为分享给微信群

                setContentView(com.alnedex.hmreader.lib_biz.share.R.layout.dialog_share_layout_singleline3);
                wechatGroupLayout = (LinearLayout) findViewById(R.id.wechat_group_layout);
                wechatGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        sharer.shareToWechat();
                        // The alternate WeChat flag is set after the share call and stays set
                        // until a regular share button clears it in onClick.
                        sharer.setWechatAlt(true);
                        if (callback != null) {
                            // Reports 8, a value no regular button produces, to both the callback
                            // and the event bus.
                            callback.onStateChanged(8);
                        }
                        EventBusManager.post(EventType.SHARE, new ShareResultEvent(8));
                    }
                });
            }else if(shareInfo.getType() == 8){
                setContentView(com.alnedex.hmreader.lib_biz.share.R.layout.dialog_share_layout_singleline4);

            } else {
                //分享类型为其它

                if(hasImage){//当前分享类型带有图片
                    setContentView(com.alnedex.hmreader.lib_biz.share.R.layout.dialog_share_layout_singleline2);
                }else{
                    setContentView(com.alnedex.hmreader.lib_biz.share.R.layout.dialog_share_layout_singleline);
                    titleView = (TextView) findViewById(R.id.singline_share_title_tv);
                    messageView = (TextView) findViewById(R.id.singline_share_message_tv);
                }
            }
        }else {
            if (hasImage) {
                setContentView(com.alnedex.hmreader.lib_biz.share.R.layout.dialog_share_layout2);
            } else {
                setContentView(com.alnedex.hmreader.lib_biz.share.R.layout.dialog_share_layout);
            }
        }
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // 设置宽度
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(layoutParams);
        }
        // Every layout chosen above must contain the close button and these six share buttons,
        // because they are cast and wired with no null check; the face-to-face and photo views are
        // optional.
        findViewById(R.id.btn_close).setOnClickListener(this);
        wechatMomentsLayout = (LinearLayout) findViewById(R.id.wechatMoments_layout);
        wechatMomentsLayout.setOnClickListener(this);
        wechatLayout = (LinearLayout) findViewById(R.id.wechat_layout);
        wechatLayout.setOnClickListener(this);
        qqLayout = (LinearLayout) findViewById(R.id.qq_layout);
        qqLayout.setOnClickListener(this);
        qzoneLayout = (LinearLayout) findViewById(R.id.qzone_layout);
        qzoneLayout.setOnClickListener(this);
        sinaLayout = (LinearLayout) findViewById(R.id.sina_layout);
        sinaLayout.setOnClickListener(this);
        linkLayout = (LinearLayout) findViewById(R.id.link_layout);
        linkLayout.setOnClickListener(this);
        faceToFaceLayout = (LinearLayout) findViewById(R.id.face_to_face_layout);
        photoView = (PhotoView) findViewById(R.id.photo_view);

        this.shareInfo = shareInfo;
        //通过 glide 加载分享图片
        if (photoView != null) {
            if (hasImage) {
                Logging.d("HMShareDialog", "Glide开始加载图片");
                // The preview stays hidden until Glide delivers a drawable, so a failed load
                // leaves only the toast and the buttons.
                photoView.setVisibility(View.GONE);
                Glide.with(photoView).load(imageUrl).into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onStart() {
                        Logging.d("HMShareDialog", "Glide图片请求开始了");
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Logging.d("HMShareDialog", "Glide加载图片成功");
                        photoView.setVisibility(View.VISIBLE);
                        // Slides the image in from the bottom once it is ready, with a black
                        // background behind the drawable.
                        photoView.startAnimation(AnimationUtils.loadAnimation(getContext(), com.alnedex.hmreader.lib_biz.share.R.anim.enter_from_bottom_anim));
                        photoView.setBackgroundColor(0xff000000);
                        photoView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Logging.e("HMShareDialog", "Glide加载图片出错");
                        HMToast.show(getContext(), "加载图片失败");
                    }
                });
            } else {
                photoView.setVisibility(View.GONE);
            }
        }

        if (faceToFaceLayout != null) {
            faceToFaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the QR dialog on top of this sheet without dismissing it, reporting 7
                    // before showing it; a blank URL shows a toast instead and reports nothing.
                    if (StringUtils.isNotBlank(shareInfo.getUrl())) {
                        QrCodeDialog dialog = new QrCodeDialog(context, shareInfo.getUrl());
                        if (callback != null) {
                            callback.onStateChanged(7);
                        }
                        dialog.show();
                    } else {
                        HMToast.show(context, "本期活动已结束");
                    }
                }
            });
        }
        sharer = new PlatformSharer(context);
        sharer.setContent(shareInfo);
        sharer.setCallback(callback);

        // The back key and outside touches cancel the dialog, which calls this listener; dismiss()
        // from the buttons does not, so the close branch calls notifyCancel itself.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Defaults to 1 for WeChat; other branches overwrite it, and a link click with no content
        // also leaves it at 1.
        int shareType = 1;
        int id = v.getId();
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
            if(shareInfo != null) {
                IflyHelper.copyText(context, "" + sharer.getUrl());
                String toast = context.getString(com.alnedex.hmreader.lib_biz.share.R.string.share_copy_link);
                HMToast.show(getContext(), toast);
                shareType = 6;
            }
            // The link branch calls onCancel and then still goes on to report type 6 (or 1) and
            // post the event, so the callback sees both.
            if (callback != null) callback.onCancel("", 0);
        } else if (id == R.id.btn_close){
            // Close is counted as cancelled and reports no click type and posts no event.
            notifyCancel();
            return;
        }
        // Clears the alternate WeChat flag set by the group button, after this click's share call
        // has already run.
        sharer.setWechatAlt(false);
        if (callback != null) {
            callback.onStateChanged(shareType);
        }
        EventBusManager.post(EventType.SHARE, new ShareResultEvent(shareType));
    }

    public void hideCopyLink() {
        //默认隐藏"复制链接"
        boolean singleLine = shareInfo.getMode() == 2;
        // Single-line layouts remove the entry with GONE so neighbours close the gap; other
        // layouts use INVISIBLE, which keeps its space so the other entries stay where they are.
        if (singleLine) {
            findViewById(R.id.link_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.link_layout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏标题和文字描述
     */
    public void hideTitleAndMessage(){
        if(titleView != null){
            titleView.setVisibility(View.GONE);
        }

        if(messageView != null){
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏微信朋友圈
     */
    public void hideWechatMomentsLayout(){
        if(wechatMomentsLayout != null){
            wechatMomentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏QQ
     */
    public void hideQqLayout(){
        if(qqLayout != null){
            qqLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏QQ空间
     */
    public void hideQzoneLayout(){
        if(qzoneLayout != null){
            qzoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏新浪
     */
    public void hideSinaLayout(){
        if(sinaLayout != null){
            sinaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏链接
     */
    public void hideLinkLayout(){
       if(linkLayout != null){
           linkLayout.setVisibility(View.GONE);
       }
    }

    /**
     * 显示面对面
     */
    public void showFaceToFaceLayout(){
        // Has an effect only when the chosen layout includes the face-to-face entry, and showing
        // it makes the QR listener wired in the constructor reachable.
        if(faceToFaceLayout != null){
            faceToFaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通知分享弹窗被取消/忽略
     */
    private void notifyCancel() {
        // Passes an empty string and 0, the same arguments the link branch uses.
        if (callback != null) callback.onCancel("", 0);
    }
}
