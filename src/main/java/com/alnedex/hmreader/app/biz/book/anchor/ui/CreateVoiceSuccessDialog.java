/*
 * Shows a plain full-width dialog telling the user that creation is queued, with an estimated
 * number of minutes taken from the voice's remainTime. The constructor builds the content and
 * buttons, and the overridden show sets the window's look just before display. The host context is
 * held weakly, and show does nothing once that context has been collected.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.lang.ref.WeakReference;

/**
 * Desc  创建声音排队提示弹窗
 */

public class CreateVoiceSuccessDialog extends VolumeKeyDialog {

    private static final String TAG = CreateVoiceSuccessDialog.class.getName();

    /**
     * A weak reference, so an open dialog does not by itself keep the host context alive;
     * getHostContext reads it.
     */
    private WeakReference<Context> contextRef;

    private TextView contentText;

    public CreateVoiceSuccessDialog(Context context, HMUserVoice userVoice, final android.view.View.OnClickListener listener) {
        super(context);

        contextRef = new WeakReference<>(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_create_voice_success);
        contentText = (TextView) findViewById(R.id.tv_content);
        // The wait falls back to 10 unless remainTime is set and positive: null, 0 or -2 gives
        // "10", while 7 gives "7".
        String remainText = "10";
        if (userVoice.remainTime != null && userVoice.remainTime > 0) {
            remainText = String.valueOf(userVoice.remainTime);
        }
        contentText.setText("当前创建人数过多，正在排队创建成功大概需要" + remainText + "分钟");

        findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });

        // The caller's listener runs before the dialog closes; with a null listener the button
        // only closes it.
        findViewById(R.id.btn_sure).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // If the context is gone, the dialog is never shown and no window attributes are touched.
        Context context = getHostContext();
        if (null == context) {
            return;
        }

        Window window = getWindow();
        if (null != window) {
            // A transparent background, the alert animation and a width equal to the screen width
            // are applied on each show, before super.show.
            window.setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (null != layoutParams) {
                layoutParams.windowAnimations = R.style.AlertDialog;
                layoutParams.width = CommonUtils.getScreenWidth(context);
                window.setAttributes(layoutParams);
            }
        }

        super.show();
    }


    private Context getHostContext() {
        return null == contextRef ? null : contextRef.get();
    }

}
