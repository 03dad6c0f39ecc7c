package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;

/**
 * Asks whether audio may be played over the cellular network. Only its two buttons close it, so
 * the callback always gets an answer: true to play, false not to.
 */
public class CellularDialog {

    public interface ConfirmCallback {
        void onConfirm(boolean isConfirm);
    }

    public static void show(Activity activity, int titleRes, String message, final ConfirmCallback callback) {
        // Not cancelable, so back and outside taps cannot close it without the callback hearing an
        // answer.
        new AlertDialog(activity)
                .cancelable(false)
                .setTitle(activity.getString(titleRes))
                .setMessage(message)
                .setLeftButton(activity.getString(R.string.cancel), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel answers false.
                        callback.onConfirm(false);
                    }
                })
                .setRightButton(activity.getString(R.string.play_audio_under_cellular_confirm), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm answers true.
                        callback.onConfirm(true);
                    }
                })
                .show();
    }
}
