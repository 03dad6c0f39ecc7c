/*
 * Shows a QR code image for a given string in a dimmed, title-less dialog with a close button. The
 * public constructor passes a fixed dialog theme to a private one, which runs setup once. Setup
 * builds the bitmap and falls back to a text tip when no bitmap comes back.
 */
package com.alnedex.hmreader.app.biz.share.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.QRUtils;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.lib_biz.share.R;

public class QrCodeDialog extends VolumeKeyDialog {

    private Context context;
    private ImageView qrCodeImageView;
    private ImageView closeButton;
    private TextView tipsView;

    public QrCodeDialog(Context context, String content) {
        this(context, R.style.dialog, content);
    }

    private QrCodeDialog(Context context, int theme, String content) {
        super(context, theme);
        this.context = context;
        setup(content);
    }

    private void setup(String content) {
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_face_to_face);
        qrCodeImageView = (ImageView) findViewById(R.id.qrcode_imageview);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        tipsView = (TextView) findViewById(R.id.activity_tips_tv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Rendered at 350 by 350 in the accent color on white; the image view and the tip view are
        // toggled as a pair, so exactly one of them shows.
        Bitmap bitmap = QRUtils.createQRCodeBitmap(content, 350, 350, "UTF-8", "H", "2", context.getResources().getColor(R.color.color_fbab3c), Color.WHITE);
        if (bitmap != null) {
            qrCodeImageView.setVisibility(View.VISIBLE);
            qrCodeImageView.setImageBitmap(bitmap);
            tipsView.setVisibility(View.GONE);
        } else {
            qrCodeImageView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Dims the activity behind to half brightness; the flag and dimAmount both take effect
            // when the params are applied with setAttributes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            layoutParams.dimAmount = 0.5f;
            getWindow().setAttributes(layoutParams);
        }
    }
}
