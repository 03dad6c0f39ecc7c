/*
 * Shows a bottom-anchored dialog that lets the user pick an online or offline voice effect for one
 * anchor, which is passed in through the fragment arguments. When the view is created, the code
 * reads the anchor, binds the views and wires the click handlers. It then sets each row's enabled
 * state, check mark and download controls from the anchor's capabilities and the player's current
 * effect. Picking an effect that differs from the one playing hands it to the listener and
 * dismisses. An offline effect not yet on disk is downloaded first, and one lazily built callback
 * drives the progress ring and status text. That callback is also attached to a download already
 * in flight and detached on dismiss.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.RoundProgressBar;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download2.AnchorDownloadManager;
import com.alnedex.hmreader.app.biz.book.anchor.download2.VirtualResultDownloadTask;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.download2.DownloadListener2;

/**
 * <p>
 * Description: 切换主播效果的弹窗
 */
public class AnchorEffectDialog extends BaseDialogFragment {

    private ViewGroup onlineEffectView, offlineEffectView;
    private TextView onlineLabel;
    private View offlineLabel;
    private CheckBox onlineCheckBox, offlineCheckBox;
    private RoundProgressBar progressBar;
    private TextView packageSizeText, downloadingStatusText;
    private View downloadButton;
    private View dismissButton;

    /**
     * Read from the arguments in onCreateView; updateViews and every click handler dereference it,
     * so they rely on the view having been created.
     */
    private VirtualAnchor anchor;
    private OnEffectSelectedListener listener;

    /**
     * Shared by updateViews, the offline click handler and onDismiss; the download manager uses it
     * as the key when downloadCallback is attached and removed.
     */
    private VirtualResult offlineResult;
    /**
     * Built once by ensureDownloadCallback and reused, so onDismiss can remove the same instance
     * that was added.
     */
    private DownloadListener2<VirtualResult> downloadCallback;

    /**
     * The anchor is stored as a Serializable argument under key.anchor, and onCreateView reads it
     * back under the same key.
     */
    public static AnchorEffectDialog newInstance(VirtualAnchor anchor) {
        AnchorEffectDialog dialog = new AnchorEffectDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.anchor", anchor);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and theme 0, so only the inflated layout shows inside the window configured in
        // createDialog.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anchor_effects, container, false);
        // The anchor must be read before updateViews, and views bound before listeners are set,
        // because both steps use these fields.
        anchor = (VirtualAnchor) getArguments().getSerializable("key.anchor");
        bindViews(view);
        setErrorViewListener();
        updateViews();
        return view;
    }

    private void bindViews(View view) {
        onlineEffectView = (ViewGroup) view.findViewById(R.id.effect_online);
        offlineEffectView = (ViewGroup) view.findViewById(R.id.effect_offline);
        onlineLabel = (TextView) view.findViewById(R.id.label_online);
        offlineLabel = view.findViewById(R.id.label_offline);
        onlineCheckBox = (CheckBox) view.findViewById(R.id.checkbox_online);
        offlineCheckBox = (CheckBox) view.findViewById(R.id.checkbox_offline);
        packageSizeText = (TextView) view.findViewById(R.id.package_size);
        progressBar = (RoundProgressBar) view.findViewById(R.id.progress_bar);
        downloadingStatusText = (TextView) view.findViewById(R.id.downloading_status);
        downloadButton = view.findViewById(R.id.btn_download);
        dismissButton = view.findViewById(R.id.btn_dismiss);
    }

    private void setErrorViewListener() {
        onlineEffectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User voices also go through the online row; any other anchor without online
                // support only gets a toast.
                if (anchor.hasOnline() || anchor.isUserVoice()) {
                    VirtualResult playingResult = VirtualAnchorHelper.getPlayingResult();
                    VirtualResult onlineResult;
                    if (anchor.isUserVoice()) {
                        onlineResult = VirtualAnchorHelper.getUserVoiceResult(anchor);
                    } else {
                        onlineResult = VirtualAnchorHelper.getOnlineResult(anchor);
                    }
                    // A null result makes the tap do nothing, and the dialog stays open.
                    if (onlineResult != null) {
                        // Re-picking the effect already playing only logs, so the listener is not
                        // called and the dialog stays open.
                        if (playingResult != null && playingResult.equals(onlineResult)) {
                            Logging.w("anchor", "选择在线效果和播放器的效果一样");
                        } else {
                            if (listener != null) {
                                listener.onEffectSelected(onlineResult);
                            }
                            // 选择效果后重置该主播的临时模式标记
                            String key = AnchorPreferences.AnchorKeys.tmpModeKey(onlineResult.virtualAnchor);
                            // The key is built from the result's virtualAnchor rather than from
                            // the anchor field.
                            AnchorPreferences.getInstance().putBooleanAsync(key, false);
                            onlineCheckBox.setChecked(true);
                            BookListenStatApi.onNetworkEvent38();
                            BookListenStatApi.onNetworkEvent35();
                            dismiss();
                        }
                    }
                } else {
                    showToastRes(R.string.online_not_support_tip);
                }
            }
        });

        offlineEffectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchor.hasOffline()) {
                    // Refreshed on every tap and kept in the field so onDismiss removes the
                    // listener from the same result.
                    offlineResult = VirtualAnchorHelper.getOfflineResult(anchor);
                    VirtualResult playingResult = VirtualAnchorHelper.getPlayingResult();
                    if (playingResult != null && playingResult.equals(offlineResult)) {
                        Logging.w("anchor", "选择离线效果和播放器的效果一样");
                        return;
                    }
                    // Three cases: an effect already on disk is picked at once; a download in
                    // progress makes the tap a no-op; otherwise a new download starts if the
                    // network is up.
                    if (offlineResult.isDownloaded()) {
                        offlineCheckBox.setChecked(true);
                        if (listener != null) {
                            listener.onEffectSelected(offlineResult);
                        }
                        BookListenStatApi.onNetworkEvent37();
                        BookListenStatApi.onNetworkEvent35();
                        dismiss();
                    } else if (AnchorDownloadManager.getInstance().isDownloading(offlineResult)) {
                        Logging.w("anchor", "主播离线jet文件正在下载，别点了，点了也没用");
                    } else {
                        // Checked before any view changes, so with no network the download button
                        // and size text stay visible.
                        if (!IflyHelper.isConnectNetwork(getContext())) {
                            showToastRes(R.string.network_not_available);
                            return;
                        }
                        // The button, size text and status are swapped for a ring reset to 0
                        // before the first progress event arrives.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        downloadButton.setVisibility(View.GONE);
                        packageSizeText.setVisibility(View.GONE);
                        downloadingStatusText.setVisibility(View.GONE);

                        // Run first so that the call below receives a non-null callback.
                        ensureDownloadCallback();

                        // The dialog stays open during the download; onComplete only reveals the
                        // checkbox, so a later tap takes the isDownloaded branch to pick the
                        // effect.
                        AnchorDownloadManager.getInstance().downloadVirtualResultWithListener(offlineResult, downloadCallback);
                    }

                } else {
                    showToastRes(R.string.offline_not_support_tip);
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Creates the listener only on the first call, so the download-start path and the
     * attach-to-existing path in updateViews share one instance.
     */
    private void ensureDownloadCallback() {
        if (downloadCallback == null) {
            downloadCallback = new DownloadListener2<VirtualResult>() {
                @Override
                public void onComplete(VirtualResult virtualResult) {
                    // Hides the ring and status and shows the checkbox without changing its
                    // checked state; the download button was already hidden when the download
                    // started.
                    progressBar.setVisibility(View.GONE);
                    offlineCheckBox.setVisibility(View.VISIBLE);
                    downloadingStatusText.setVisibility(View.GONE);
                }

                @Override
                public void onProgress(VirtualResult virtualResult, int status, float progress) {
                    // 1: 下载中，3: 解压缩中
                    if (status == 1) {
                        progressBar.setStatus(2);
                        // Progress is truncated to an int, so 42.9 shows as 42.
                        progressBar.setProgress((int) progress);
                    } else if (status == 2) {
                    } else if (status == 3) {
                        // While unpacking, the ring is replaced by a text status.
                        progressBar.setVisibility(View.GONE);
                        downloadingStatusText.setVisibility(View.VISIBLE);
                        downloadingStatusText.setText("正在解压缩...");
                    }
                }

                @Override
                public void onFailure(VirtualResult virtualResult, String errorCode, String errorMessage) {
                    // The error code is appended to the message; the same text is shown as a toast
                    // and left in the status line beside the re-shown download button, so the user
                    // can retry.
                    String tip = "主播下载异常，请稍后重试，错误码：" + errorCode;
                    showToast(tip);
                    progressBar.setVisibility(View.GONE);
                    offlineCheckBox.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadingStatusText.setVisibility(View.VISIBLE);
                    downloadingStatusText.setText(tip);
                }
            };
        }
    }

    private void updateViews() {
        // With no player the current effect is null, so no row gets checked.
        PlayerService player = HMApp.getPlayer();
        VirtualResult playingEffect = player == null ? null : player.getAnchor();

        // Here an anchor with online support uses getOnlineResult even if it is also a user voice;
        // only user-voice anchors without online support use getUserVoiceResult.
        if (anchor.hasOnline() || anchor.isUserVoice()) {
            if (anchor.hasOnline()) {
                onlineLabel.setText(R.string.online_tts);
            } else {
                onlineLabel.setText(R.string.online_tts);
            }
            onlineLabel.setEnabled(true);

            VirtualResult onlineResult;
            if (anchor.hasOnline()) {
                onlineResult = VirtualAnchorHelper.getOnlineResult(anchor);
            } else {
                onlineResult = VirtualAnchorHelper.getUserVoiceResult(anchor);
            }
            // The check mark is set only when the playing effect's identifierInfo equals this
            // row's result's identifierInfo.
            if (playingEffect != null && playingEffect.identifierInfo.equals(onlineResult.identifierInfo)) {
                onlineCheckBox.setChecked(true);
            } else {
                onlineCheckBox.setChecked(false);
            }
        } else {
            onlineLabel.setEnabled(false);
        }

        if (anchor.hasOffline()) {
            offlineLabel.setEnabled(true);
            offlineResult = VirtualAnchorHelper.getOfflineResult(anchor);
            // A new task over offlineResult is used only to ask whether a download for it is
            // running or queued.
            VirtualResultDownloadTask task = new VirtualResultDownloadTask(offlineResult);
            if (offlineResult.isDownloaded()) {
                offlineCheckBox.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                packageSizeText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if (playingEffect != null && playingEffect.identifierInfo.equals(offlineResult.identifierInfo)) {
                    offlineCheckBox.setChecked(true);
                } else {
                    offlineCheckBox.setChecked(false);
                }
            } else {
                //这里分为已经在下载队列中和没有下载两种情况
                if (task.isRunning()) {
                    // A running or queued download gets the shared callback attached, so the ring
                    // follows the existing download; onDismiss removes it again.
                    offlineCheckBox.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    packageSizeText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    ensureDownloadCallback();
                    AnchorDownloadManager.getInstance().addListener(offlineResult, downloadCallback);
                } else if (task.isWaiting()) {
                    offlineCheckBox.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    packageSizeText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    ensureDownloadCallback();
                    AnchorDownloadManager.getInstance().addListener(offlineResult, downloadCallback);
                } else {
                    offlineCheckBox.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    packageSizeText.setVisibility(View.VISIBLE);
                    // The packet size from identifierInfo fills the offline_package_size format
                    // string.
                    packageSizeText.setText(getString(R.string.offline_package_size, offlineResult.identifierInfo.getPacketSize()));
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            // Anchors without offline support show a disabled row with the checkbox visible and no
            // download controls.
            offlineLabel.setEnabled(false);
            offlineCheckBox.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            packageSizeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 下面这堆代码本质上只是为了设置宽
        DisplayMetrics dm = new DisplayMetrics();
        // Takes the full display width in pixels and keeps the window's current height attribute.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        Window window = getDialog().getWindow();
        if (window != null) {
            getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
        }
    }

    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = super.createDialog(savedInstanceState);
        // Touching outside closes the dialog; the window sits at the bottom with the content
        // behind dimmed by 0.3, so it keeps 70% of its brightness.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.DialogAnimation1;
            lp.dimAmount = 0.3f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both must be present: downloadCallback is null if no download path ran, and
        // offlineResult stays null for anchors without offline support.
        if (downloadCallback != null && offlineResult != null) {
            AnchorDownloadManager.getInstance().removeListener(offlineResult, downloadCallback);
        }
    }

    /**
     * With no listener, picking an effect still sets the check mark, records the stat events and
     * dismisses, but the choice is not delivered.
     */
    public void setListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(VirtualResult effect);
    }
}
