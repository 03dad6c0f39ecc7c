/*
 * Dialog that offers share targets for a user's published voice. Each button maps to a type number
 * from 1 to 5, reports a stat and closes the dialog. The share content is then fetched
 * asynchronously through AnchorShare and handed to a RawShare built by the share module. The host
 * context is read through a weak reference, so show() and the later share steps use it only if it
 * is still reachable. A failed fetch shows a toast and logs the cause.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorShare;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.share.RawShare;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class ShareSuccessDialog extends VolumeKeyDialog implements
        View.OnClickListener {
    private final static String LOG_TAG = ShareSuccessDialog.class.getName();
    /**
     * Read through getHostContext, which returns null once the referent has been cleared.
     */
    private WeakReference<Context> contextRef;
    private HMUserVoice voice;

    private View momentButton;
    private View wechatButton;
    private View qzoneButton;
    private View qqButton;
    private View sinaButton;

    public ShareSuccessDialog(Context context,HMUserVoice voice) {
        super(context);
        this.contextRef = new WeakReference<>(context);
        this.voice = voice;

        // The window feature has to be requested before setContentView, and the buttons can only
        // be found after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_pulish_success);

        momentButton = findViewById(R.id.btn_share_moment);
        momentButton.setOnClickListener(this);

        wechatButton = findViewById(R.id.btn_share_wechat);
        wechatButton.setOnClickListener(this);

        qzoneButton = findViewById(R.id.btn_share_qzone);
        qzoneButton.setOnClickListener(this);

        qqButton = findViewById(R.id.btn_share_qq);
        qqButton.setOnClickListener(this);

        sinaButton = findViewById(R.id.btn_share_sina);
        sinaButton.setOnClickListener(this);

    }

    /**
     * Does nothing when the context is gone. Otherwise the window is made transparent, given the
     * AlertDialog animation style and stretched to the screen width before super.show() displays
     * it.
     */
    @Override
    public void show() {
        Context context = getHostContext();
        if (context == null) {
            return;
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));     //设置透明dialog背景
            WindowManager.LayoutParams wmlp = window.getAttributes();
            if (wmlp != null) {
                wmlp.windowAnimations = R.style.AlertDialog;
                wmlp.width = CommonUtils.getScreenWidth(context);

                window.setAttributes(wmlp);
            }
        }
        super.show();
    }

    private  Context getHostContext() {
        return contextRef == null ? null : contextRef.get();
    }


    @Override
    public void onClick(View view) {
        // Type numbers: moment 2, wechat 1, qq 3, qzone 4, sina 5. Every click dismisses the
        // dialog before the asynchronous share finishes, so the later steps rely on the context
        // reference rather than on the dialog.
        switch (view.getId()) {
            case R.id.btn_share_moment:
                shareTo(2);
                break;
            case R.id.btn_share_wechat:
                shareTo(1);
                break;
            case R.id.btn_share_qq:
                shareTo(3);
                break;
            case R.id.btn_share_qzone:
                shareTo(4);
                break;
            case R.id.btn_share_sina:
                shareTo(5);
                break;
        }
        dismiss();
    }

    /**
     * CheckResult is suppressed because the returned subscription is not kept, so the request
     * cannot be disposed from here once the dialog closes.
     */
    @SuppressLint("CheckResult")
    private void shareTo(final int type) {
        // The stat is reported as soon as the button is pressed, before the content is fetched, so
        // it is sent even if the share later fails.
        KeepVoiceStat.reportShareDetail("3", String.valueOf(type), "3", "0");

        final ShareCallback callback = new ShareCallback() {

            @Override
            public void onComplete(String s, int i, HashMap<String, Object> hashMap) {
                // Only completion is reported; errors and cancellations do nothing, and state
                // changes are only logged.
                KeepVoiceStat.reportBookShare("发布成功", String.valueOf(s), "3", "0");
            }

            @Override
            public void onError(String s, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(String s, int i) {
            }

            @Override
            public void onStateChanged(int type) {
                Logging.i("shuangtao", "shuangtao type = "+type);
            }
        };

        // Parameters sent with every share request: shareIndex 0 and fromType 3.
        Map<String, String> customParameter = new HashMap<>();
        customParameter.put("shareIndex", "0");
        customParameter.put("fromType", "3");
        AnchorShare.shareUserVoice(voice, customParameter,"",null)
                .subscribe(new Consumer<DTO<ShareContent>>() {
                    @Override
                    public void accept(DTO<ShareContent> shareContentDTO) throws Exception {
                        onResponse(shareContentDTO);
                    }

                    // accept delegates to onResponse, which passes the DTO's data on to doShare
                    // with the chosen type.
                    public void onResponse(DTO<ShareContent> shareContentDTO) throws Exception {
                        doShare(shareContentDTO.data, callback, type);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onFailure(throwable);
                    }

                    public void onFailure(Throwable e) throws Exception {
                        showShareError(e);
                    }
                });
    }

    private void showShareError(Throwable e) {
        // getHostContext may already be null when this runs. The log line includes the message
        // only when a throwable is given.
        HMToast.show(getHostContext(), "分享出现异常");
        if (e != null) {
            Logging.e("IOppModule", "分享失败：" + e.getMessage());
        } else {
            Logging.e("IOppModule", "分享失败");
        }
    }

    /**
     * A new RawShare is built for each share with the current host context and callback. One
     * method is then chosen by type: 2 start, 1 stop, 3 pause, 4 resume, 5 cancel. Any other type
     * builds the RawShare and calls nothing on it.
     */
    private void doShare(ShareContent shareContent, ShareCallback callback, int type){
        RawShare rawShare = ModuleRegistry.getShareModule().createRawShare(
                getHostContext(),
                shareContent,
                callback);
        if(type==2){
            rawShare.start();
        }else if(type==1){
            rawShare.stop();
        }else if(type==3){
            rawShare.pause();
        }else if(type==4){
            rawShare.resume();
        }else if(type==5){
            rawShare.cancel();
        }
    }
}
