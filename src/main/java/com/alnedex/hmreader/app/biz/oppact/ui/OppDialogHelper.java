/*
 * Shows the reward dialogs that follow a participation and holds two global flags: dialogShowing,
 * raised while a result dialog is up, and suppressed, which SignInModule checks before signing in.
 * Each show method creates its dialog, raises dialogShowing and installs CLEAR_SHOWING so an early
 * close lowers the flag. It also posts a UI-thread task that closes a still-open dialog after 3000
 * ms. The helper is a lazily created singleton, and its public overloads pass a null dismiss
 * listener to the private ones.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class OppDialogHelper {

    /**
     * Plain static field with no synchronization. Dialog callbacks and the posted UI tasks write
     * it.
     */
    public static boolean dialogShowing = false;
    public static boolean suppressed = false;

    private Map<Object, Boolean> stateMap = new HashMap<>();

    private static OppDialogHelper instance;

    private OppDialogHelper() {
    }

    public Map<Object, Boolean> getStateMap() {
        return stateMap;
    }

    /**
     * Double-checked creation: the lock is taken only while instance is null, and the inner check
     * stops two threads from each creating an instance.
     */
    public static OppDialogHelper getInstance() {
        if (instance == null) {
            synchronized (OppDialogHelper.class) {
                if (instance == null) {
                    instance = new OppDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Clears dialogShowing when a dialog is closed before its auto dismiss.
     */
    private static final DialogInterface.OnDismissListener CLEAR_SHOWING = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
            OppDialogHelper.dialogShowing = false;
        }
    };

    public void showBalanceDialog(Context context, String balanceCount, int signInResId) {
        showBalanceDialog(context, balanceCount, signInResId, null);
    }

    private void showBalanceDialog(final Context context, final String balanceCount, final int signInResId, final DialogInterface.OnDismissListener dismissListener) {
        // A null context shows nothing and leaves dialogShowing untouched.
        if (context == null) {
            return;
        }

        final SignInResultDialog dialog = new SignInResultDialog(context, balanceCount, signInResId);
        dialog.setCanceledOnTouchOutside(false);
        OppDialogHelper.dialogShowing = true;
        // Auto-dismissed after 3000 ms; a dialog the user closes earlier clears dialogShowing
        // through its dismiss listener.
        dialog.setOnDismissListener(CLEAR_SHOWING);
        dialog.show();

        // If the user closed the dialog first, isShowing is false and the task does nothing,
        // because CLEAR_SHOWING has already lowered the flag.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        OppDialogHelper.dialogShowing = false;
                        // After the timed dismiss, the caller's listener replaces CLEAR_SHOWING;
                        // from the public overload it is null.
                        dialog.setOnDismissListener(dismissListener);
                    }
                } catch (Exception e) {
                    // Exceptions from checking or dismissing the dialog go to ExceptionHandler
                    // instead of escaping the posted task.
                    ExceptionHandler.handle(e);
                }
            }
        }, 3000L);
    }


    public void showVouchersDialog(Context context, OppActParticipateResult signResult, int signInResId) {
        showVouchersDialog(context, signResult, signInResId, null);
    }

    private void showVouchersDialog(final Context context, final OppActParticipateResult result, final int signInResId, final DialogInterface.OnDismissListener dismissListener) {
        if (context == null) {
            return;
        }

        // Follows the same sequence as the balance dialog, except the flag is raised after show
        // rather than before.
        final VouchersResultDialog dialog = new VouchersResultDialog(context, result, signInResId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(CLEAR_SHOWING);
        dialog.show();
        OppDialogHelper.dialogShowing = true;

        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        OppDialogHelper.dialogShowing = false;
                        dialog.setOnDismissListener(dismissListener);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        }, 3000L);


    }

}
