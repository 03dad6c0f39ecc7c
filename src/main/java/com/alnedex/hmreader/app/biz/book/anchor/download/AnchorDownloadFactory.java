/*
 * Builds the two ways of confirming an anchor download, both wrapped in a ConfirmAnchorDownloader.
 * The silent variant refuses each request at once, and the dialog variant asks the user and passes
 * the answer to the ChoiceCallback. A true choice lets the downloader go on to ensureDownloaded. A
 * false choice ends in a CancelException failure on the download listener. Neither variant changes
 * observeDownload, which comes from BaseAnchorDownloader and only attaches a progress listener.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

public class AnchorDownloadFactory {

    /**
     * Answers false on the calling thread without asking anyone, so each download call fails its
     * listener with a cancellation and never starts a transfer.
     */
    public static AnchorDownloader createSilentDownloader() {
        ConfirmAnchorDownloader.ConfirmCallback confirmCallback = new ConfirmAnchorDownloader.ConfirmCallback() {
            @Override
            public void confirmDownload(String anchorId, VirtualResult result, ConfirmAnchorDownloader.ChoiceCallback choiceCallback) {
                choiceCallback.onChoice(false);
            }
        };
        return new ConfirmAnchorDownloader(confirmCallback);
    }

    /**
     * The activity is checked here, when the downloader is created, so a null fails at once rather
     * than later inside the confirmation. onCancel is optional; it runs after a refusal given
     * through the left button or through the cancel listener.
     */
    public static AnchorDownloader createDialogDownloader(final Activity activity, final Runnable onCancel) {
        if (null == activity) {
            throw new NullPointerException("null == activity");
        }

        ConfirmAnchorDownloader.ConfirmCallback confirmCallback = new ConfirmAnchorDownloader.ConfirmCallback() {
            @Override
            public void confirmDownload(final String anchorId, final VirtualResult result, final ConfirmAnchorDownloader.ChoiceCallback confirmCallback) {
                // The dialog is built and shown on the UI thread because confirmDownload can be
                // called from any thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != anchorId && !anchorId.equals(String.valueOf(result.virtualAnchor.id))) {
                        }

                        String offKey = AnchorPreferences.AnchorKeys.offAlertAnchorIdKey(anchorId);
                        StringUtils.isNotBlank(AnchorPreferences.getInstance().getString(offKey));

                        String title, msg;
                        // isDis selects which title and message resources to use. Both message
                        // strings are formatted with the packet size as their argument.
                        if (result.identifierInfo.isDis()) {
                            title = activity.getString(R.string.download_dis_anchor_title);
                            msg = activity.getString(R.string.download_dis_anchor_message, result.identifierInfo.getPacketSize());
                        } else {
                            title = activity.getString(R.string.download_offline_anchor_title);
                            msg = activity.getString(R.string.download_offline_anchor_message, result.identifierInfo.getPacketSize());
                        }
                        AlertDialog alertDialog = new AlertDialog(activity);
                        alertDialog.setTitle(title);
                        alertDialog.setMessage(msg);

                        // Only this button passes true, which lets ConfirmAnchorDownloader go on
                        // to ensureDownloaded.
                        alertDialog.setRightButton(activity.getString(R.string.download_text), new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmCallback.onChoice(true);
                            }
                        });
                        // Passes false first, so the listener's cancellation failure comes before
                        // onCancel runs.
                        alertDialog.setLeftButton(activity.getString(R.string.cancel), new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmCallback.onChoice(false);
                                if (onCancel != null) {
                                    onCancel.run();
                                }
                            }
                        });
                        // Cancelling the dialog gets the same handling as the left button, so it
                        // counts as a refusal.
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                confirmCallback.onChoice(false);
                                if (onCancel != null) {
                                    onCancel.run();
                                }
                            }
                        });
                        alertDialog.show();
                        // Runs after show, not after the user answers, and saves the anchor id
                        // under its own offAlertAnchorIdKey. The write is skipped when anchorId is
                        // null, because the key is built from that id.
                        if (null != anchorId) {
                            AnchorPreferences.getInstance().putStringAsync(AnchorPreferences.AnchorKeys.offAlertAnchorIdKey(anchorId), anchorId);
                        }
                    }
                });
            }
        };
        return new ConfirmAnchorDownloader(confirmCallback);
    }

}
