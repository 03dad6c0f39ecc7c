/*
 * Dialog that offers key-down events to a VolumeKeyHandler before normal key handling; every
 * constructor creates the handler from the given Context.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.iflytek.lab.framework.BaseDialog;
import com.alnedex.hmreader.app.biz.tts.volume.VolumeKeyHandler;

public class VolumeKeyDialog extends BaseDialog {

    private VolumeKeyHandler mVolumeRaiseHelper;

    protected VolumeKeyDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mVolumeRaiseHelper = new VolumeKeyHandler(context);
    }

    public VolumeKeyDialog(Context context, int theme) {
        super(context, theme);
        mVolumeRaiseHelper = new VolumeKeyHandler(context);
    }

    public VolumeKeyDialog(Context context) {
        super(context);
        mVolumeRaiseHelper = new VolumeKeyHandler(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The handler gets each key-down first; a true result consumes the event, and otherwise
        // the key goes to the base dialog's onKeyDown.
        boolean result = mVolumeRaiseHelper.onKeyEvent(keyCode, event);
        return result ? true : super.onKeyDown(keyCode, event);
    }
}
