/*
 * Builds a title-less dialog, pinned to the bottom and full width. Its content is a white vertical
 * layout: a confirm button on top and a row of wheels below. Subclasses call addWheel in their
 * constructors to fill the row left to right. Tapping confirm calls the subclass's onConfirm and
 * then dismisses the dialog.
 */
package com.iflytek.lab.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.lab.R;

/**
 * A dialog at the bottom of the screen with wheels side by side and a confirm button.
 */
abstract class PickerDialog {
    private final Dialog mDialog;
    /**
     * Horizontal by default, so wheels added here sit side by side.
     */
    protected final LinearLayout mWheels;

    PickerDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        Button confirm = new Button(context);
        confirm.setText(R.string.picker_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before dismiss, so subclasses read the wheel positions while the
                // dialog is still showing.
                onConfirm();
                dismiss();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWheels = new LinearLayout(context);
        root.addView(mWheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        // getWindow can return null; when it does, gravity and size keep their defaults.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Every wheel gets weight 1 with width 0, so n wheels split the row equally; for example,
     * three wheels each take a third.
     */
    protected WheelView addWheel() {
        WheelView wheel = new WheelView(mDialog.getContext());
        mWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    protected abstract void onConfirm();

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
