/*
 * Shows a dialog that promotes another app described by a FlowMsg, in an optional or a
 * non-cancelable forced form, and decides from cached flow data whether the optional one should
 * appear. Both dialogs share the same button logic: if the promoted package is already installed
 * it is opened through its deep link; otherwise an APK file named by FlowApi is handed to the
 * installer. isShowFlowDialog reads the cached JSON, parses it, checks download and install state
 * and the message's switch, then calls showFlowDialog itself. The class holds no state, and init
 * does nothing.
 */
package com.alnedex.hmreader.app.biz.update.impl;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.update.IAppFlowModule;
import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;
import com.alnedex.hmreader.app.biz.update.repository.remote.FlowApi;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.DownloadUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.KeyEventUtils;

import java.io.File;

@Keep
public class AppFlowModuleImpl implements IAppFlowModule {
    @Override
    public void init(Application app) {

    }

    @Override
    public void showFlowDialog(final Context context, final FlowMsg flowMsg, AlertDialog.OnClickListener onClickListener) {
        // A null context means no dialog at all, and nothing is reported.
        if (context != null) {
            new AlertDialog(context).setMessage(flowMsg.getFlowAppSummary())
                    .setRightButton(context.getString(R.string.free_download_experience), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path and file name are computed when the button is pressed, not
                            // when the dialog is built, so a download that finishes while the
                            // dialog is open is still seen.
                            String path = FlowApi.getFlowDownloadPath(flowMsg);
                            String fileName = FlowApi.getFlowFileName(flowMsg);
                            boolean isDownloaded = DownloadUtils.isDownloaded(context, path, fileName);
                            // An installed app takes precedence over a downloaded APK; if neither
                            // holds, the click has no effect here.
                            if (IflyHelper.isInstalled(context, flowMsg.getFlowAppPackageName())) {
                                IflyHelper.deepLinkStartActivity(context, flowMsg.getFlowDeepLink());
                            } else if (isDownloaded) {
                                File file = ApkUtils.getApkFile(context, fileName);
                                ApkUtils.installApk(context, file);
                            }
                        }
                    }).setLeftButton(context.getString(R.string.next_time_say), onClickListener).setDialogitle(context.getString(R.string.update_title)).show();
        }
    }

    @Override
    public void showForcedFlowDialog(final Context context, final FlowMsg flowMsg) {
        if (context != null) {
            final AlertDialog dialog = new AlertDialog(context);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    KeyEventUtils.handleKey(keyCode, event, dialog, context);
                    // Returning false leaves the event unconsumed, so the dialog's own key
                    // handling still runs after KeyEventUtils has seen it.
                    return false;
                }
            });

            // cancelable(false) together with a single center button leaves no dismiss button.
            dialog.setMessage(flowMsg.getFlowAppSummary()).cancelable(false)
                    .setCenterButton(context.getString(R.string.free_download_experience), true, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String fileName = FlowApi.getFlowFileName(flowMsg);
                            if (IflyHelper.isInstalled(context, flowMsg.getFlowAppPackageName())) {
                                IflyHelper.deepLinkStartActivity(context, flowMsg.getFlowDeepLink());
                            } else {
                                File file = ApkUtils.getApkFile(context, fileName);
                                ApkUtils.installApk(context, file);
                            }
                        }
                    }).setDialogitle(context.getString(R.string.update_title)).show();
        }
    }

    @Override
    public boolean isShowFlowDialog(Context context) {
        boolean isShow = false;
        try {
            String cacheJson = FlowApi.getCachedFlowData();
            FlowMsg flowMsg = FlowApi.parseFlowMsg(cacheJson);
            // A null parse result, for example from an empty cache, skips every check and returns
            // false.
            if (flowMsg != null) {
                String path = FlowApi.getFlowDownloadPath(flowMsg);
                String fileName = FlowApi.getFlowFileName(flowMsg);
                boolean isDownloaded = DownloadUtils.isDownloaded(context, path, fileName);
                boolean isInstalled = IflyHelper.isInstalled(context, flowMsg.getFlowAppPackageName());
                // For example, a downloaded APK with getDownloadWordIsOpen() equal to 0 shows
                // nothing and returns false; the same APK with 1 shows the dialog and returns
                // true.
                if (isDownloaded || isInstalled) {
                    if (flowMsg.getDownloadWordIsOpen() == 1) {
                        // A null listener is passed for the left button, so its behaviour is
                        // whatever AlertDialog does without a callback.
                        showFlowDialog(context, flowMsg, null);
                        isShow = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading, parsing or showing is replaced by a new exception
            // carrying the localized error text, reported under a fixed key; isShow keeps the
            // value it had, so false unless the dialog call had already returned.
            Exception ex = new Exception(context.getString(R.string.err_flow));
            ExceptionHandler.report("error.audio.flow", ex);
        }
        return isShow;
    }
}
