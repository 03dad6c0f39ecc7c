/*
 * A modal loading dialog that plays a frame animation beside a caption, over a lightly dimmed
 * background. The constructor inflates the layout, starts the animation and sets the dim once, so
 * showMessage only has to fill in the caption and show the dialog.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.lib_service.R;

public class LoadingDialog extends VolumeKeyDialog {
    private TextView titleView;
    private ImageView loadingImageView;

    public LoadingDialog(Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_service_loading_dialog);
        titleView = (TextView) findViewById(android.R.id.text1);
        loadingImageView = (ImageView) findViewById(R.id.loading_imageview);
        ViewUtils.startLoadingPlay(loadingImageView, R.drawable.download_local_book_animation);
        //让对话框背后的内容轻微变暗
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dim amount runs from 0 (no dimming) to 1 (fully dark), so 0.3 leaves the content
            // behind still readable.
            lp.dimAmount = 0.3f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * The text is applied only while the dialog is hidden; a call while it is already showing
     * leaves both the caption and the dialog unchanged.
     */
    public void showMessage(String text) {
        if (!isShowing()) {
            titleView.setText(text);
            show();
        }
    }
}
