/*
 * Shows a centred dialog where the user edits a voice text of up to 150 characters, plays it on a
 * shared VoicePlayerController under index -1, and submits it. Both play and submit first send the
 * text to KeepVoiceApi.queryAuditResult and act only when the result passes. The two requests
 * share one Disposable, so starting either cancels any that is still pending. show must set the
 * listener, voice, optional text and player before the view is built, because onCreateView fills
 * the editor from audioText and registers with the player. onDismiss undoes that registration,
 * stops only this dialog's playback and drops the player.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.LoadingDialog;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.action.VoicePlayerController;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AudioTextEx;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnimationHelper;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AuditResult;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 声音的文本编辑框
 */
public class AudioTextEditDialog extends BaseDialogFragment implements View.OnClickListener, VoicePlayerController.PlayStatusListener {

    private TextView counterView;
    private EditText editText;
    private ImageView playButton;
    private View cancelButton;
    private View sureButton;

    private LoadingDialog loadingDialog; //提交时的loadingdialog

    /**
     * Receives the original audioText and the accepted text once an audit passes; when null, a
     * passing submit only closes the dialog.
     */
    private OnAudioEditListener listener;
    /**
     * Text being edited, handed back unchanged to the listener; when null the editor starts empty.
     */
    private AudioTextEx audioText;
    /**
     * Shared player: set by show, registered in onCreateView and nulled in onDismiss, so the audit
     * callback in togglePlay checks it again before playing.
     */
    private VoicePlayerController player;

    /**
     * Its batchId is read on every play tap with non-blank text, so show needs a non-null voice
     * whenever a player is given.
     */
    private HMUserVoice userVoice;

    /**
     * Spinning loading animation, loaded on first use by ensureAnimation and reused afterwards.
     */
    public Animation rotateAnimation;

    private KeepVoiceApi voiceModel;
    /**
     * Pending audit request, either a submit or a play; the next request replaces it rather than
     * queuing behind it.
     */
    private Disposable disposable;

    public interface OnAudioEditListener {
        void onAudioEdited(AudioTextEx audioTextEx, String content);
    }


    /**
     * Fields are assigned directly instead of through arguments, so they are lost if the fragment
     * is recreated; onCreateView then finds player null and does not listen to it.
     */
    public static final void show(HMBaseActivity activity, HMUserVoice userVoice, AudioTextEx audioText, VoicePlayerController player, OnAudioEditListener listener) {
        AudioTextEditDialog dialog = new AudioTextEditDialog();
        dialog.listener = listener;
        dialog.userVoice = userVoice;
        dialog.audioText = audioText; //option para
        dialog.player = player;
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_audio_text, container, false);
        voiceModel = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();

        counterView = (TextView) view.findViewById(R.id.text_counter);
        // Placeholder count until the text arrives: the watcher added next recounts on every
        // change, including the setText of the loaded text below.
        counterView.setText(counterText(0, 150));

        editText = (EditText) view.findViewById(R.id.audio_text_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = editText.getText().toString();
                if (content == null) {
                    content = "";
                }
                int length = content.length();
                // Over-long input, e.g. 160 characters after a paste, is cut to the first 150 with
                // the cursor at the end. The setText re-enters this method with length 150, which
                // takes the else branch, so the watcher does not loop.
                if (length > 150) {
                    showToast("已超过最大字数限制");
                    content = content.substring(0, 150);
                    editText.setText(content);
                    editText.setSelection(150);
                    counterView.setText(counterText(150, 150));
                } else {
                    counterView.setText(counterText(length, 150));
                }
            }
        });
        if (audioText != null) {
            editText.setText(audioText.content);
            int length = editText.getText().length();
            if (length > 0) {
                // Puts the cursor after the loaded text; an empty text leaves the selection as it
                // is.
                editText.setSelection(length);
            }
        }

        playButton = (ImageView) view.findViewById(R.id.audio_text_play);
        playButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.btn_cancel);
        sureButton = view.findViewById(R.id.btn_sure);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // Without a player the play button still responds, but togglePlay then only hides the
        // keyboard.
        if (player != null) {
            player.setListener(this);
        }
        return view;
    }

    private String counterText(int currentCounter, int maxCounter) {
        return formatCounter(currentCounter, maxCounter, '/');
    }

    /**
     * The empty strings force string concatenation; without them int + char would add the
     * character's code numerically instead of joining the two. counterText(42, 150) gives
     * "42/150".
     */
    private String formatCounter(int currentCounter, int maxCounter, char symbol) {
        return currentCounter + "" + symbol + "" + maxCounter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // The keyboard is requested after a 400 ms delay, and only when the host is an
        // HMThemeBaseActivity; otherwise none is requested here.
        if (context != null && context instanceof HMThemeBaseActivity) {
            ((HMThemeBaseActivity) context).showSoftKeyboardDelay(editText, 400);
        }
    }

    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = super.createDialog(savedInstanceState);
        // Unlike ShareStatusDialog, a tap outside does not dismiss. The window is centred and dims
        // what lies behind it to 0.3, with the dim flag OR-ed in so the existing flags stay.
        dialog.setCanceledOnTouchOutside(false);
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The pending audit is disposed before the player is released.
        disposeRequest();
        if (player != null) {
            // Unregistering keeps the controller from calling into these views. Playback is
            // stopped only when the playing index is -1, so audio of any other index keeps going.
            player.setListener(null);
            int playingIndex = player.getPlayingIndex();
            if (playingIndex == -1) { //停掉 audiotextex 的音频播放
                player.stop();
            }
        }
        // Nulling the player makes an audit callback that arrives later skip playback, since that
        // callback checks player again.
        player = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_sure:
                // Confirm: audit the text and hand it to the listener if it passes.
                setErrorViewListener();
                break;
            case R.id.audio_text_play:
                togglePlay();
                break;
            default:
                break;
        }
    }

    private void setErrorViewListener() {

        final String content = editText.getText().toString();
        if (StringUtils.isBlank(content)) {
            showToast("输入文本为空");
            return;
        }
        // Drops any pending request, including a play audit, so that only this submit's result is
        // acted on.
        disposeRequest();
        // The loading dialog is built on demand and nulled after each result, so every submit
        // shows a fresh one that outside taps cannot close.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.showMessage("正在提交...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        disposable = voiceModel.queryAuditResult(content)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<AuditResult>>() {
                    @Override
                    public void accept(ResultDto<AuditResult> result) throws Exception {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Only a successful response whose data passes the audit closes the
                        // editor; a failed audit or call shows a toast and keeps the text for
                        // further editing.
                        if (result.success()) {
                            if (result.data.isPass()) {
                                notifyResult(content);
                            } else {
                                showToast("输入内容包含敏感词，请修改后重试");
                            }
                        } else {
                            showToast("保存失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("保存失败");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * Passes back the original audioText, possibly null, with the accepted text, then closes the
     * dialog.
     */
    private void notifyResult(String content) {
        if (listener != null) {
            listener.onAudioEdited(audioText, content);
        }
        dismissAllowingStateLoss();
    }

    private void hideKeyboard() {
        Context context = getContext();
        // Any exception while clearing focus or hiding the keyboard, including one from a null
        // context, goes to ExceptionHandler, so the play tap carries on.
        try {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    private void togglePlay() {
        hideKeyboard();

        if (player != null) {
            final String content = editText.getText().toString();
            if (StringUtils.isBlank(content)) {
                showToast("输入文本为空");
            } else {
                // Reporting happens before the status check, so a tap that only stops playback is
                // reported as well.
                KeepVoiceStat.reportVoiceText(userVoice.batchId, content, "2");
                // Status is read for index -1, this dialog's slot. In state 3 the tap is ignored,
                // in state 4 it stops playback without an audit, and any other state audits the
                // text and then plays it.
                int status = player.getPlayStatus(-1);
                if (status == 3) {
                    return;
                } else if (status == 4) {
                    player.stop();
                    return;
                }
                // Shares the disposable with submit, so a play tap cancels a pending submit audit
                // and the reverse.
                disposeRequest();
                disposable = voiceModel.queryAuditResult(content)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<AuditResult>>() {
                            @Override
                            public void accept(ResultDto<AuditResult> result) throws Exception {
                                if (result.success()) {
                                    if (result.data.isPass()) {
                                        // Checked again because onDismiss may have released the
                                        // player while the audit was running.
                                        if (player != null) {
                                            player.togglePlay(-1, content);
                                        }
                                    } else {
                                        showToast("输入内容包含敏感词，请修改后重试");
                                    }
                                } else {
                                    showToast("播放失败");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showToast("播放失败");
                            }
                        });
            }
        }
    }

    @Override
    public void onPlayStatusChanged(int index, int status) {
        if (index == -1) { //-1 为本对话框试听文本所用的序号
            // State 3 shows the spinning loading icon and state 4 the pause icon, and both read as
            // stop; any other state shows the still play icon. The content description changes
            // together with the icon.
            if (status == 3) {
                ensureAnimation();
                playButton.setImageResource(R.drawable.publish_voice_edit_text_dialog_play_loading);
                playButton.startAnimation(rotateAnimation);
                playButton.setContentDescription("停止播放");
            } else if (status == 4) {
                playButton.setImageResource(R.drawable.publish_voice_edit_text_dialog_pause);
                playButton.clearAnimation();
                playButton.setContentDescription("停止播放");
            } else {
                playButton.setImageResource(R.drawable.publish_voice_edit_text_dialog_play);
                playButton.clearAnimation();
                playButton.setContentDescription("开始播放");
            }
        } else {
            playButton.setImageResource(R.drawable.publish_voice_edit_text_dialog_play);
            playButton.clearAnimation();
            playButton.setContentDescription("开始播放");
        }
    }

    private void ensureAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = AnimationHelper.loadImageAnimation(getContext());
        }
    }

    @Override
    public void onPlayError(int index) {
        // Errors for other indices on the shared player are ignored here.
        if (index == -1) {
            showToast("播放失败");
        }
    }

    /**
     * Nulling after disposal makes later calls, such as the one from onDismiss after a submit, do
     * nothing.
     */
    private void disposeRequest() {
        if (disposable != null) {
            RxUtils.dispose(disposable);
            disposable = null;
        }
    }
}
