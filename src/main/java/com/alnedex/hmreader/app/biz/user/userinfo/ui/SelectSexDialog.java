/*
 * Shows a bottom-anchored, full-width dialog for choosing a sex. The male and female buttons each
 * pass a fixed label to editor.setSex and then close the dialog. The close button, the back key or
 * a touch outside the dialog closes it without calling setSex.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.user.userinfo.listener.AvatarEditListener;

public class SelectSexDialog extends VolumeKeyDialog implements View.OnClickListener {
    private Context context;
    AvatarEditListener editor;

    public SelectSexDialog(Context context, AvatarEditListener editor) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.editor = editor;

        // The layout must be set before the findViewById calls below, or the buttons are not
        // found.
        setContentView(R.layout.select_sex_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        int screenWidth = CommonUtils.getScreenWidth(context);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams wl = window.getAttributes();
        // Screen width combined with bottom gravity makes the dialog span the full bottom edge.
        wl.width = screenWidth;
        window.setAttributes(wl);

        findViewById(R.id.btn_male).setOnClickListener(this);
        findViewById(R.id.btn_female).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_male:
                // setSex runs before dismiss, so the choice is passed on before the dialog closes.
                editor.setSex("男");
                dismiss();
                break;
            case R.id.btn_female:
                editor.setSex("女");
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }
}
