/*
 * Shows a modal notice in one of two modes chosen by dialogType: 1 for the service-stop notice, 2
 * for the book-buying warning. onCreate fills the title, description and button text. For each
 * value it prefers text from the app config extras and falls back to a built-in default when that
 * value is missing or blank. show() displays the dialog only when the config switch is "1" or
 * unset. The confirm button runs handleAction, then notifies the StopServerListener. For mode 1,
 * handleAction closes the dialog, installs an already downloaded APK, or starts a download of the
 * companion app. The close button and the back key log statistics events that depend on the mode.
 */
package com.alnedex.hmreader.app.ad.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.framework.BaseDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.DownloadUtils;

import java.io.File;

/**
 * 停服期弹窗
 */
public class StopServerDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView okView;
    private View closeView;
    /**
     * Only 1 and 2 are handled. With any other value the title keeps its layout text, the
     * description is set to an empty string and the confirm button only notifies the listener.
     */
    private int dialogType;
    /**
     * Optional; it is null-checked before each callback.
     */
    private StopServerListener listener;
    private String appName;
    /**
     * app包名
     */
    private String appPackageName;
    /**
     * 下载地址
     */
    private String appUrl;

    /**
     * @param dialogType 1：停服弹窗；2：购书弹窗
     */
    public StopServerDialog(Context context, int dialogType) {
        super(context, R.style.lib_view_theme_basedialog);
        this.dialogType = dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_server_dialog);
        // Touches outside the dialog do not cancel it, so it ends only through the confirm button,
        // the close button or the back key.
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.title_tv);
        descView = findViewById(R.id.desc_tv);
        okView = findViewById(R.id.ok_tv);
        closeView = findViewById(R.id.close_iv);
        okView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Each config lookup first checks mConfigExtra for null. When mConfigExtra is null or the
        // value is blank, the hardcoded default on the following lines is used instead.
        appPackageName = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.flowAppPackageName : "";
        if (StringUtil.isEmptyOrWhiteBlack(appPackageName)) {
            appPackageName = "com.shipook.reader.tsdq";
        }
        appUrl = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.flowAppUrl : "";
        if (StringUtil.isEmptyOrWhiteBlack(appUrl)) {
            appUrl = "http://resource.example/resource/archive/android/package_export/tsdq.21.xf.apk";
        }
        appName = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.flowAppName : "";
        if (StringUtil.isEmptyOrWhiteBlack(appName)) {
            appName = "听书大全";
        }
        String desc = "";
        if (dialogType == 1) {
            titleView.setText(R.string.stop_server_title);
            if (isAppInstalled()) {
                desc = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.stopServerTips2 : "";
                if (StringUtil.isEmptyOrWhiteBlack(desc)) {
                    desc = getContext().getString(R.string.stop_server_hasdownloaded_newapp_tips);
                }
                okView.setText(R.string.stop_server_iknow);
            } else {
                desc = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.stopServerTips1 : "";
                if (StringUtil.isEmptyOrWhiteBlack(desc)) {
                    desc = getContext().getString(R.string.stop_server_tips);
                }
                okView.setText(R.string.stop_server_downloadapp);
            }
            StatHelper.logEvent("FT30001", null);

        } else if (dialogType == 2) {
            desc = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.stopServerBuyTips : "";
            if (StringUtil.isEmptyOrWhiteBlack(desc)) {
                desc = getContext().getString(R.string.buybook_warning_tips);
            }
            titleView.setText(R.string.buybook_warning_title);
            okView.setText(R.string.stop_server_iknow);
            StatHelper.logEvent("FT30002", null);

        }

        // Text from the config or resources may contain a %s placeholder, which is filled with
        // appName. Text without %s is set as it is.
        if (desc.contains("%s")) {
            descView.setText(String.format(desc, appName));
        } else {
            descView.setText(desc);
        }
    }

    @Override
    public void onClick(View v) {
        // handleAction runs before onConfirmed, so in modes 1 and 2 the listener is called after
        // dismiss() has already been requested.
        if (v == okView) {
            handleAction();
            if (listener != null) {
                listener.onConfirmed(dialogType);
            }
        } else if (v == closeView) {
            // The dialog is dismissed before the listener hears of it. The close event is logged
            // separately for each mode.
            dismiss();
            if (listener != null) {
                listener.onCloseRequested(dialogType);
            }
            if (dialogType == 1) {
                StatHelper.logEvent("FT30007", null);
            } else if (dialogType == 2) {
                StatHelper.logEvent("FT30009", null);
            }
        }
    }

    @Override
    public void show() {
        // A missing or blank flowAppOn counts as "1", so the dialog shows by default. Any other
        // value, such as "0", silently skips super.show(), so callers cannot assume the dialog is
        // on screen after calling show().
        String flowAppOn = AppConfigHelper.getConfigInfo().mConfigExtra != null ? AppConfigHelper.getConfigInfo().mConfigExtra.flowAppOn : "";
        flowAppOn = StringUtil.isEmptyOrWhiteBlack(flowAppOn) ? "1" : flowAppOn;
        boolean flowAppSwitchOn = "1".equals(flowAppOn);
        if (flowAppSwitchOn) {
            super.show();
        }
    }

    /**
     * Reads appPackageName, which is only set in onCreate. The field is null before the dialog is
     * created.
     */
    private boolean isAppInstalled() {
        return IflyHelper.isInstalled(getContext(), appPackageName);
    }


    private void handleAction() {
        if (dialogType == 1) {
            boolean downloaded = DownloadUtils.isDownloaded(getContext(), appUrl, appName);
            // The install check comes before the download check, so an APK already on disk is not
            // installed again when the app is already present.
            if (isAppInstalled()) {
                //已经安装则关闭弹窗
                dismiss();
                StatHelper.logEvent("FT30006", null);
            } else if (downloaded) {//已下载
                // The APK file is looked up by appName, the same name passed to
                // DownloadUtils.download, so both calls must use the same name.
                File apkFile = ApkUtils.getApkFile(getContext(), appName);
                ApkUtils.installApk(getContext(), apkFile);
                dismiss();
                StatHelper.logEvent("FT30003", null);
            } else {
                // The two boolean flags are passed through as given. The dialog dismisses and logs
                // right after the request, without waiting for the download. Start and failure are
                // logged from the callback, and progress is ignored.
                DownloadUtils.download(getContext(), appUrl, appName, true, true, new DownloadUtils.DownloadCallback() {
                    @Override
                    public void onStart() {
                        StatHelper.logEvent("FT30004", null);
                    }

                    @Override
                    public void onFailed() {
                        StatHelper.logEvent("FT30005", null);
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
                dismiss();
                StatHelper.logEvent("FT30003", null);
            }
        } else if (dialogType == 2) {
            dismiss();
            StatHelper.logEvent("FT30008", null);
        }
    }

    /**
     * Both callbacks receive the dialogType, so one listener can serve both modes.
     */
    public interface StopServerListener {
        void onCloseRequested(int dialogType);

        void onConfirmed(int dialogType);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back key logs the same close event as the close button but does not call
        // onCloseRequested. Whether the dialog closes is left to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (dialogType == 1) {
                StatHelper.logEvent("FT30007", null);
            } else if (dialogType == 2) {
                StatHelper.logEvent("FT30009", null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
