/*
 * Edits a user voice's display name, avatar and share flag in a centered dialog, then saves the
 * changes to the server. onCreateView binds the views and fills them from the voice, recording a
 * comma-joined snapshot of the starting values. submit either uploads a newly picked avatar first,
 * or compares the current values with that snapshot and closes without a request when nothing
 * changed. updateVoice sends the train-task update; on success it reports stats, writes the new
 * values into the same voice object, posts a KEEP_VOICE event and calls the listener. All network
 * paths share one loading dialog.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.LoadingDialog;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.event.UserVoiceEvent;
import com.alnedex.hmreader.common.pictureselect.PictureSelector;
import com.alnedex.hmreader.common.text.MaxTextWatcher;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class EditAnchorDialog extends BaseDialogFragment {

    private View cancelButton;
    private View sureButton;
    private EditText nameEdit;
    private SimpleDraweeView avatarView;
    private SwitchView shareSwitch;
    private View shareLayout;
    private EditListener listener;
    private LoadingDialog loadingDialog;

    private HMUserVoice voice;
    private String pickedIconPath;
    /**
     * Holds "1" when the switch is open and "0" when it is closed, matching receiveStatus written
     * back after a successful update.
     */
    private String shareState;

    private boolean isCreating;
    /**
     * Snapshot in the form iconUrl,voiceName,receiveStatus, e.g. "a.png,Tom,1"; it stays empty
     * when voice is null.
     */
    String initialState = "";

    /**
     * Differs from newInstance only by setting isCreating; both return a dialog already showing
     * through the activity's fragment manager, with voice and listener assigned directly rather
     * than through arguments.
     */
    public static EditAnchorDialog newInstanceWithShare(HMThemeBaseActivity activity, HMUserVoice userVoice, EditListener listener) {
        EditAnchorDialog dialog = new EditAnchorDialog();
        dialog.voice = userVoice;
        dialog.listener = listener;
        dialog.isCreating = true;
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }
    public static EditAnchorDialog newInstance(HMThemeBaseActivity activity, HMUserVoice userVoice, EditListener listener) {
        EditAnchorDialog dialog = new EditAnchorDialog();
        dialog.voice = userVoice;
        dialog.listener = listener;
        dialog.isCreating = false;
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_edit_anchor, null);
        bindViews(root);
        populateFields();
        return root;
    }

    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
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

    private void bindViews(View root){
        avatarView = (SimpleDraweeView) root.findViewById(R.id.anchor_avatar_image);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setErrorViewListener();
            }
        });
        nameEdit = (EditText) root.findViewById(R.id.anchor_name_edit);
        // Attaches a MaxTextWatcher to the name field with a limit of 20.
        MaxTextWatcher maxTextWatcher = new MaxTextWatcher(nameEdit,20);
        nameEdit.addTextChangedListener(maxTextWatcher);
        // focusInput calls getDialog().getWindow(), so the dialog must already exist when
        // bindViews runs from onCreateView.
        focusInput(nameEdit);
        shareSwitch = (SwitchView) root.findViewById(R.id.anchor_share_switch);
        shareLayout = root.findViewById(R.id.anchor_share_layout);
        // The share row is hidden in both modes. In creating mode the switch is opened and
        // recolored, but populateFields runs afterwards and, for a non-null voice, resets its
        // state from receiveStatus.
        if(isCreating) {
            shareLayout.setVisibility(View.GONE);
            shareSwitch.setOpened(true);
            shareSwitch.setColor(0xfff94f50, 0xffffffff);
            shareSwitch.defaultColor(0x0fa6a6a6);
            shareSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void switchState(SwitchView view, boolean state) {

                }
            });
        }else{
            shareLayout.setVisibility(View.GONE);
        }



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
                submit();
            }
        });
    }

    private void populateFields(){
        if(voice != null) {
            loadAvatar(avatarView,voice);
            nameEdit.setText(voice.voiceName);
            // receiveStatus 1 opens the switch; any other value closes it.
            if(voice.receiveStatus == 1) {
                shareSwitch.setOpened(true);
            }else {
                shareSwitch.setOpened(false);
            }
            // Built in the same order and format that submit uses, so a plain string equality
            // detects whether anything changed.
            StringBuffer stateBuffer = new StringBuffer();
            stateBuffer.append(voice.iconUrl).append(",")
                    .append(voice.voiceName).append(",")
                    .append(voice.receiveStatus);
            initialState = stateBuffer.toString();
        }
    }

    private void submit() {
        if (voice == null) {
            // The voice is not kept across recreation, so there is nothing to submit.
            dismiss();
            return;
        }
        String inputValue = nameEdit.getText().toString();
        if (StringUtils.isEmpty(inputValue)) {
            HMToast.show(getContext(),"请输入主播名称");
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.showMessage("正在更新...");
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();

            // The switch state is read at submit time, so toggling after the dialog opened counts
            // as a change.
            shareState = shareSwitch.isOpened()?"1":"0";

            // A picked image always goes through the upload first, even when the other fields are
            // unchanged; the upload result then supplies the icon URL for updateVoice.
            if(StringUtils.isNotBlank(pickedIconPath)){
                uploadAvatar(voice,pickedIconPath,inputValue,shareState);
            }else{
                StringBuffer stateBuffer = new StringBuffer();
                stateBuffer.append(voice.iconUrl).append(",")
                        .append(inputValue).append(",")
                        .append(shareState);
                // Example: iconUrl "a.png", name "Tom", switch open with receiveStatus 1 gives
                // "a.png,Tom,1", which matches the snapshot, so the dialog closes with no request;
                // renaming to "Ann" gives "a.png,Ann,1" and updateVoice runs.
                if(initialState.equals(stateBuffer.toString())){
                    dismissLoading();
                    dismiss();
                }else {
                    updateVoice(voice, inputValue, voice.iconUrl, shareState);
                }
            }
        }
    }

    public void setErrorViewListener(){
        PictureSelector.start(getActivity(), new PictureSelector.PictureSelectListener() {
            @Override
            public void onSuccess(String iconFilePath) {
                Logging.d("EditAnchorDialog", "onPicked() filePath = " + iconFilePath);
                if(StringUtils.isNotBlank(iconFilePath)){
                    String iconUri = "file://" + iconFilePath;
                    Logging.i("EditAnchorDialog","jdoe iconFilePath = "+iconFilePath);
                    pickedIconPath = iconFilePath;
                    avatarView.setImageURI(iconUri);
                }
            }

            @Override
            public void onError() {
                Logging.d("EditAnchorDialog", "onPicked() pick user icon fail fail");
            }

            @Override
            public void onCancel() {
                Logging.d("EditAnchorDialog", "onPicked() pick user icon cancel");
            }
        });
    }

    @SuppressLint("CheckResult")
    public void uploadAvatar(final HMUserVoice voice, final String iconPath, final String name, final String shareState){
        // The second upload argument is passed as "1". The loading dialog is hidden as soon as the
        // upload answers, so it is not showing while updateVoice runs. On success updateVoice
        // receives the server's iconUrl; on failure the server message is shown as a toast.
        ModuleRegistry.getKeepVoiceModule().getUserVoiceModel()
                .uploadAvatar(iconPath,"1").subscribe(new Consumer<DTO<UploadAvatar>>() {
            @Override
            public void accept(DTO<UploadAvatar> uploadAvatar) throws Exception {
                handleUploadResult(uploadAvatar);
            }

            public void handleUploadResult(DTO<UploadAvatar> result) throws Exception {
                dismissLoading();
                if(result.success()){
                    updateVoice(voice,name,result.data.iconUrl,shareState);
                }else {
                    showToast(result.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleUploadError(throwable);
            }

            public void handleUploadError(Throwable throwable) throws Exception {
                Logging.e("EditAnchorDialog","头像更新失败");
                dismissLoading();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void updateVoice(final HMUserVoice voice, final String name, final String iconUrl, final String shareState) {
        // Sends batchId, the new name, the voice's sex as a string, the icon URL and the share
        // state, and observes the result on the main thread because the handlers touch views and
        // dialogs.
        ModuleRegistry.getKeepVoiceModule().getUserVoiceModel().submitTrainTask(
                voice.batchId, name, String.valueOf(this.voice.sex), iconUrl,shareState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<Void>>() {
                    @Override
                    public void accept(DTO<Void> result) throws Exception {
                        handleUpdateResult(result);
                    }

                    public void handleUpdateResult(DTO<Void> result) throws Exception {
                        dismissLoading();
                        if (result.success()) {
                            showToast("更新成功");
                            // Stats are reported before the voice fields are overwritten, so
                            // reportChanges compares the old values with the new ones; swapping
                            // these steps would make every field compare as unchanged.
                            reportChanges(voice,name,iconUrl,shareState);
                            KeepVoiceStat.reportVoiceBatch(voice.batchId);
                            hideKeyboard();

                            // The same voice object is updated in place, so the posted event, the
                            // listener and any other holder of this reference all see the new
                            // values; Integer.valueOf works because shareState is only "0" or "1".
                            voice.voiceName = name;
                            voice.receiveStatus = Integer.valueOf(shareState);
                            voice.iconUrl = iconUrl;
                            EventBusManager.post(EventType.KEEP_VOICE, new UserVoiceEvent(voice));
                            if(listener != null){
                                listener.onSuccess(voice);
                            }
                            dismiss();
                        } else {
                            // On a rejected update the listener gets onFailed and the dialog stays
                            // open for another try.
                            if(listener != null){
                                listener.onFailed();
                            }
                            showToast(result.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleUpdateError(throwable);
                    }

                    // A thrown error is handled like a rejection, with a fixed failure toast
                    // instead of the server message.
                    public void handleUpdateError(Throwable throwable) throws Exception {
                        dismissLoading();
                        if(listener != null){
                            listener.onFailed();
                        }
                        showToast("更新失败");

                    }
                });
    }

    private void loadAvatar(SimpleDraweeView anchorImage, HMUserVoice publicVoice) {
        // A blank URL becomes null, which clears the image. The accessibility description is the
        // listen label, followed by the voice name when there is one.
        String iconUri = publicVoice.absoluteIconUrl();
        if (StringUtils.isBlank(iconUri)) {
            iconUri = null;
        }
        anchorImage.setImageURI(iconUri);
        String name = publicVoice.voiceName;
        if (StringUtils.isBlank(name)) {
            anchorImage.setContentDescription("试听");
        } else {
            anchorImage.setContentDescription("试听" + name);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the soft keyboard using the activity's decor view token; any exception, such as a null
     * activity after the fragment detached, is passed to ExceptionHandler.
     */
    public void hideKeyboard() {
        try {
            Activity xBaseActivity = getActivity();
            InputMethodManager imm = (InputMethodManager) xBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(xBaseActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void focusInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Puts the dialog window in adjust-resize mode so the focused name field stays visible
        // when the keyboard opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void reportChanges(HMUserVoice voice, String name, String iconUrl, String shareState) {
        try {
            if(voice != null) {
                // nameState and iconState are "1" only when the old value is non-blank and equal
                // to the new one, e.g. old name "Tom" and new name "Tom" gives "1", while "Tom" to
                // "Ann" gives "0".
                String nameState = (StringUtils.isNotBlank(voice.voiceName) && voice.voiceName.equals(name))?"1":"0";
                String iconState = (StringUtils.isNotBlank(voice.iconUrl) && voice.iconUrl.equals(iconUrl))?"1":"0";
                // shareStat is empty when the share state is unchanged and the new value
                // otherwise, e.g. receiveStatus 1 with shareState "0" reports "0".
                String shareStat = String.valueOf(voice.receiveStatus).equals(shareState)?"":shareState;
                KeepVoiceStat.reportVoiceIconSet(voice.batchId,nameState,iconState,shareStat);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Package-private, so listeners can only be written inside this package; onSuccess receives
     * the updated voice, and onFailed is called on both rejected and errored updates.
     */
    interface EditListener{
        void onSuccess(HMUserVoice voice);
        void onFailed();
    }
}
