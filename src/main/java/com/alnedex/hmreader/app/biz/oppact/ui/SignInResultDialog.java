/*
 * Builds the untitled, dimmed dialog that announces a balance reward. The given image resource
 * goes on top, and the amount is inserted into the get_balance string, with the amount's
 * characters drawn at a larger absolute size.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.common.util.DisplayUtils;

class SignInResultDialog extends VolumeKeyDialog {

    SignInResultDialog(Context context, String numCount, int signInResId) {
        this(context, R.style.dialog, numCount, signInResId);
    }

    private SignInResultDialog(Context context, int theme, String balanceCount, int signInResId) {
        super(context, theme);
        populate(context, balanceCount, signInResId);
    }

    private void populate(Context context, String balanceCount, int signInResId) {
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_participate_activity_result);

        ImageView signImage = (ImageView) findViewById(R.id.sign_image);
        signImage.setBackgroundResource(signInResId);

        TextView contentTv = (TextView) findViewById(R.id.tv_book_ticket_count);
        String text = String.format(context.getString(R.string.get_balance), balanceCount);
        SpannableString styledText = new SpannableString(text);
        int balanceSize = DisplayUtils.getAdaptiveSize(context, 35, 54, 80);
        // Styles characters from index 1 up to balanceCount.length(), so the formatted text must
        // place the amount at index 1. For "50" the span is [1, 3); a text shorter than length + 1
        // makes setSpan throw.
        styledText.setSpan(new AbsoluteSizeSpan(balanceSize), 1, balanceCount.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(styledText);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimation);
            WindowManager.LayoutParams lp = window.getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 边框暗淡程度0.0-1.0
            lp.dimAmount = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

}
