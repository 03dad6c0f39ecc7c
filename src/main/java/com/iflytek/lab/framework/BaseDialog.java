/*
 * Dialog base that will not show over a destroyed or finishing Activity. When its context is a
 * BaseActivity, it registers itself with that activity on show and unregisters on dismiss. Errors
 * from either call are logged and swallowed, not thrown.
 */
package com.iflytek.lab.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.lab.util.Logging;

/**
 * 对话框基类
 */

public class BaseDialog extends Dialog {
    private static final String TAG = "BaseDialog";
    /**
     * The constructor's context, kept to check the host activity's state and to reach
     * BaseActivity's dialog bookkeeping.
     */
    private Context context;

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void show() {
        try {
            // If the host is destroyed or finishing, show returns silently and the dialog is
            // neither registered nor shown.
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).addDialog(this);
            }
            // Any Throwable here, including one from addDialog, lands in the catch below, so
            // callers of show never see a failure.
            super.show();
        } catch (Throwable e) {
            Logging.d(TAG, "弹出对话框失败：" + e.toString());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Unregistered before super.dismiss, in the same order show uses.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).removeDialog(BaseDialog.this);
            }
            super.dismiss();
        } catch (Throwable e) {
            Logging.d(TAG, "dismiss对话框失败：" + e.toString());
        }
    }

    /**
     * 派生类，根据自身需要，修定此方法的返回值
     */
    public boolean isSkinCover() {
        return false;
    }
}
