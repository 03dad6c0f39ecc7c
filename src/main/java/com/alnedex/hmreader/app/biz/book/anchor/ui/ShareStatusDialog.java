/*
 * Lets the user switch a voice's receive status between 1 (switch on) and 0 (switch off) and
 * confirm the choice. The voice travels in the fragment arguments, while show sets the listener
 * directly. On confirm, an unchanged status only notifies the listener. A changed one calls
 * submitTrainTask with the new status as a string, and on success it updates the voice, notifies
 * the listener and posts events to the H5 and KEEP_VOICE buses. A voice in any of three
 * recommendation states gets a dimmed, locked switch and cannot be changed.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.event.UserVoiceEvent;
import com.alnedex.hmreader.app.event.UserVoiceListEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 更改声音的领取状态
 */

public class ShareStatusDialog extends BaseDialogFragment {

    private HMUserVoice userVoice;

    private OnStatusUpdateListener listener;

    private SwitchView shareSwitch;
    private TextView statusText;
    private View cancelButton;
    private View sureButton;

    private int selectedStatus;

    public interface OnStatusUpdateListener {
        void onStatusUpdated(HMUserVoice userVoice);
    }

    public static ShareStatusDialog show(HMThemeBaseActivity activity, HMUserVoice userVoice,
                                          OnStatusUpdateListener listener) {
        ShareStatusDialog dialog = new ShareStatusDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("user.voice", userVoice);
        dialog.setArguments(arguments);
        // Only the voice is kept across recreation; a recreated dialog has no listener, and the
        // null checks then skip every callback.
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The voice travels in the arguments, so a dialog made anew after a turn still has it.
        userVoice = (HMUserVoice) getArguments().getSerializable("user.voice");
    }


    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = super.createDialog(savedInstanceState);
        // A tap outside dismisses this dialog, which discards the switch change without calling
        // the listener.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.DialogAnimation1;
            params.dimAmount = 0.3f;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | params.flags;
        }
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply the root element's layout
        // params.
        View view = inflater.inflate(R.layout.dialog_first_share_tips, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        shareSwitch = (SwitchView) view.findViewById(R.id.anchor_share_switch);
        if (userVoice != null) {
            // This is null-guarded, but line 467 reads userVoice without a guard, so show needs a
            // non-null voice.
            shareSwitch.setOpened(userVoice.receiveStatus == 1);
        }
        shareSwitch.setColor(0xFFF94F50, 0xFFFFFFFF);
        shareSwitch.defaultColor(0x0FA6A6A6);
        // The hint under the switch follows each toggle; for the first display it is set from the
        // stored status below.
        shareSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView view, boolean state) {
                if (state) {
                    statusText.setText("当前主播为公开，私密后不可被搜索领取");
                } else {
                    statusText.setText("当前主播为私密，公开后可被搜索领取");
                }
            }
        });
        statusText = (TextView) view.findViewById(R.id.receive_status);
        if (userVoice.receiveStatus == 1) {
            statusText.setText("当前主播为公开，私密后不可被搜索领取");
        } else {
            statusText.setText("当前主播为私密，公开后可被搜索领取");
        }

        // Any of the three recommendation states locks the switch at half opacity and turns a tap
        // into a toast; otherwise the switch is fully opaque and can be toggled.
        if (userVoice.recomdStatus() || userVoice.cancelReviewRecomdStatus() || userVoice.reviewRecomdStatus()) {
            shareSwitch.setAlpha(0.5f);
            shareSwitch.setCanToggle(false);
            shareSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HMToast.show(getContext(), "申请推荐的主播不支持更改领取状态");
                }
            });
        } else {
            shareSwitch.setAlpha(1.0f);
            shareSwitch.setCanToggle(true);
        }

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });
        sureButton = view.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a voice stored with receiveStatus 1 whose switch the user turned off
                // gives selectedStatus 0; the two differ, so updateReceiveStatus is called with
                // "0".
                selectedStatus = shareSwitch.isOpened() ? 1 : 0;
                if (userVoice.receiveStatus == selectedStatus) {
                    if (listener != null) { //没改变状态
                        listener.onStatusUpdated(userVoice);
                    }
                } else { //之前的状态和现在的状态不一样，需要通知后台进行更新
                    // The lock is checked again here; a locked voice returns before dismiss, so
                    // the dialog stays open after the toast.
                    if (userVoice.recomdStatus() || userVoice.cancelReviewRecomdStatus() || userVoice.reviewRecomdStatus()) {
                        HMToast.show(getContext(), "申请推荐的主播不支持更改领取状态");
                        return;
                    }
                    updateReceiveStatus(userVoice, String.valueOf(selectedStatus));
                }
                // Closes at once without waiting for the request, whose callbacks run later on the
                // fields of the dismissed dialog.
                dismiss();
            }
        });
    }

    /**
     * The returned Disposable is not kept, so nothing here cancels the request and it runs on
     * after dismissal.
     */
    @SuppressLint("CheckResult")
    private void updateReceiveStatus(HMUserVoice userVoice, final String receiveStatus) {

        if (userVoice != null) {
            ModuleRegistry.getKeepVoiceModule().getUserVoiceModel()
                    .submitTrainTask(userVoice.batchId, null, null, null, receiveStatus)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<Void>>() {
                @Override
                public void accept(DTO<Void> result) throws Exception {
                    // A response that is not a success does nothing: no listener call and no
                    // events.
                    if (result.success()) {
                        Logging.d("FirstShareMyVoiceTipsDialog", "更新我的主播信息成功");
                        // Parses the status string back, e.g. "0" becomes 0, and writes it into
                        // this dialog's voice before the listener and events see it.
                        ShareStatusDialog.this.userVoice.receiveStatus = Integer.valueOf(receiveStatus);
                        if (listener != null) {
                            listener.onStatusUpdated(ShareStatusDialog.this.userVoice);
                        }
                        // The updated voice goes to the H5 bus as JSON and to the KEEP_VOICE bus
                        // as an object.
                        String content = new Gson().toJson(ShareStatusDialog.this.userVoice);
                        EventBusManager.post(EventType.H5, new UserVoiceListEvent(2, content));
                        EventBusManager.post(EventType.KEEP_VOICE, new UserVoiceEvent(ShareStatusDialog.this.userVoice));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // When the request throws, the listener still gets the voice with its old
                    // status.
                    if (listener != null) {
                        listener.onStatusUpdated(ShareStatusDialog.this.userVoice);
                    }
                }
            });
        }
    }
}
