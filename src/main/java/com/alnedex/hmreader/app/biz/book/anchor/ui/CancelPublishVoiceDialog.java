/*
 * Shows a centered dialog where the user types a reason (up to 100 characters) for taking a
 * published voice offline, then sends it to the server. newInstance stores the voice and listener
 * and shows the dialog. onCreateView inflates the layout and wires the text limit and both
 * buttons. The confirm button shows a shared loading dialog and calls submitCancel, whose
 * callbacks hide that loading dialog again. Only a successful result changes the voice, notifies
 * the listener and closes the dialog; failures leave it open.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.LoadingDialog;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CancelPublishVoiceDialog extends BaseDialogFragment {

    private View cancelButton;
    private View sureButton;
    private EditText editContent;
    private PublishListener listener;

    private LoadingDialog loadingDialog;
    private KeepVoiceApi voiceModel;
    /**
     * voice and listener are only assigned by newInstance, not saved in fragment arguments, so an
     * instance recreated by the system has both null; the confirm button checks voice for exactly
     * this case.
     */
    private HMUserVoice voice;

    /**
     * Returns an instance that is already showing, added with an empty tag through the activity's
     * support fragment manager, so callers must not call show again.
     */
    public static CancelPublishVoiceDialog newInstance(HMThemeBaseActivity activity, HMUserVoice voice, PublishListener listener) {
        CancelPublishVoiceDialog dialog = new CancelPublishVoiceDialog();
        dialog.voice = voice;
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        // Centers the window, applies the custom animation and dims the content behind to 30%; a
        // tap outside cancels the dialog.
        Dialog dialog = super.createDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.windowAnimations = R.style.DialogAnimation1;
            attr.dimAmount = 0.3f;
            attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cancel_publish_voice, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View root){
        editContent = (EditText) root.findViewById(R.id.edit_content);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                String editText = editContent.getText().toString();
                String inputValue = null;
                if(editText != null){
                    inputValue = editText;
                }else{
                    inputValue = "";
                }
                // Input over 100 characters is cut to its first 100, e.g. pasting 120 characters
                // keeps characters 0 to 99 and puts the cursor after them; setText fires this
                // watcher again with length 100, which takes the logging branch, so the trim runs
                // only once.
                int length = inputValue.length();
                if(length > 100){
                    showToast("已超过最大字数限制");
                    String sub = inputValue.substring(0,100);
                    editContent.setText(sub);
                    editContent.setSelection(100);
                    Logging.d("CancelPublicVoiceDialog", "已超过最大字数限制");
                }else{
                    Logging.d("CancelPublicVoiceDialog", "目前字数:" + String.valueOf(length));
                }
            }
        });
        cancelButton = root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton = root.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a voice there is no batchId to report, so the dialog simply closes.
                if (voice == null) {
                    dismiss();
                    return;
                }
                String content = editContent.getText().toString();
                // A blank reason is refused with a toast and no request is made.
                if(StringUtils.isBlank(content)) {
                    showToast("请填写下线主播的原因");
                }else {
                    // The loading dialog is built on the first submit and reused on later taps;
                    // both subscriber callbacks dismiss it.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getActivity());
                        loadingDialog.showMessage("正在提交...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.show();
                    submitCancel(voice,content);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void submitCancel(final HMUserVoice voice, String content) {

        // The model is looked up on every submit, and the request carries the current user id, the
        // voice's batchId and the typed reason.
        voiceModel = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
        String userId = ModuleRegistry.getUserModule().getUserId();

        // Results are observed on the main thread because the callbacks dismiss dialogs, show
        // toasts and call the listener.
        voiceModel.reportVoice(userId, voice.batchId, content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<Void>>() {
                    @Override
                    public void accept(ResultDto<Void> result) throws Exception {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if (result.success()) {
                            showToast("申请已提交");
                            // The passed voice object itself is changed, so the listener and
                            // anything else holding the same reference see recomdStatus 4 before
                            // the dialog closes.
                            voice.recomdStatus = 4;
                            if (listener != null) {
                                listener.onPublished(voice);
                            }
                            dismiss();
                        } else {
                            // A rejected request is only logged; the dialog and the typed text
                            // stay, so the user can tap confirm again.
                            Logging.e("CancelPublicVoiceDialog","DEBUG:申请失败,"+ result.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a thrown error only the loading dialog is hidden; the reason dialog
                        // stays open.
                        Logging.e("CancelPublicVoiceDialog","DEBUG:申请失败");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Called once after a successful submission, with the voice already updated.
     */
    public interface PublishListener {
        void onPublished(HMUserVoice publicVoice);
    }
}
