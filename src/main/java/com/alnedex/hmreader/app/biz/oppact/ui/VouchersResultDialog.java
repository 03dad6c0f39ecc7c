/*
 * Builds the untitled, dimmed dialog that announces a vouchers reward. It shows the gift amount,
 * an optional top image and an optional expiry line, all taken from an OppActParticipateResult.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;

public class VouchersResultDialog extends VolumeKeyDialog {

    public VouchersResultDialog(Context context, OppActParticipateResult result, int signInResId) {
        this(context, R.style.dialog, result, signInResId);
    }

    private VouchersResultDialog(Context context, int theme, OppActParticipateResult result, int signInResId) {
        super(context, theme);
        populate(context, result, signInResId);
    }

    private void populate(Context context, OppActParticipateResult result, int signInResId) {
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_oppact_vouchers_result);

        ImageView signImage = (ImageView) findViewById(R.id.top_image);
        TextView countView = (TextView) findViewById(R.id.tv_vouchers_count);
        TextView validPeriodView = (TextView) findViewById(R.id.tv_vouchers_expiry);

        // A value of -1 means no image, so the top view is set to GONE and takes no space instead
        // of getting a background.
        if (signInResId != -1) {
            signImage.setVisibility(View.VISIBLE);
            signImage.setBackgroundResource(signInResId);
        } else {
            signImage.setVisibility(View.GONE);
        }

        countView.setText(String.valueOf(result.giftAmount));
        // Only a positive giftExpiryDate shows the line; zero or negative hides it. The value is
        // the format argument of vouchers_valid_period, so 7 fills that string's placeholder with
        // 7.
        if (result.giftExpiryDate > 0) {
            validPeriodView.setVisibility(View.VISIBLE);
            validPeriodView.setText(context.getString(R.string.vouchers_valid_period, result.giftExpiryDate));
        } else {
            validPeriodView.setVisibility(View.GONE);
        }

        Window window = getWindow();
        window.setWindowAnimations(R.style.DialogAnimation);
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 边框暗淡程度0.0-1.0
            lp.dimAmount = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

}
