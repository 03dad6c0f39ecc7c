/*
 * Exit confirmation dialog that shows an app-name title, an ad image loaded with Glide from the
 * given URL, an optional label and an exit button. Touch listeners on the image and the button
 * area record where a press went down and where it came up. onClick hands those points to the
 * listener with a click source, 1 for the image and 2 for the button area, and then dismisses.
 * show passes the ad views to the listener, and a back press notifies it after the default back
 * handling.
 */
package com.alnedex.hmreader.app.ad;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.framework.BaseDialog;
import com.alnedex.hmreader.R;

public class ExitAdDialog extends BaseDialog implements View.OnClickListener {

    private String imageUrl;
    private String labelText;
    private ExitAdListener listener;

    /**
     * View-relative touch coordinates shared by the image and the button area, so the latest touch
     * on either one overwrites them; both stay null until the first touch.
     */
    private Point downPoint;
    private Point upPoint;

    private ImageView adImage;
    private View exitButton;
    private ViewGroup buttonContainer;
    private FrameLayout adFrame;
    private TextView adLabel;

    private int adType;

    public ExitAdDialog(Context context, String imageUrl, String labelText, ExitAdListener listener, int adType) {
        super(context, R.style.lib_view_theme_basedialog);
        // Outside touches leave the dialog open, so onClick and the back key are the only ways
        // this class itself closes it.
        setCanceledOnTouchOutside(false);
        this.imageUrl = imageUrl;
        this.labelText = labelText;
        this.listener = listener;
        this.adType = adType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.setContentView(R.layout.dialog_exit_ad);
        ((TextView) this.findViewById(R.id.tv_title)).setText(String.format(this.getContext().getString(R.string.exit_dialog_title), this.getContext().getString(R.string.app_name)));
        this.adImage = (ImageView) this.findViewById(R.id.sdv_ad);
        Glide.with(this.getContext()).load(this.imageUrl).into(this.adImage);
        this.exitButton = this.findViewById(R.id.tv_exit);
        this.buttonContainer = (ViewGroup) this.findViewById(R.id.more_btn_rl);
        this.adFrame = (FrameLayout) this.findViewById(R.id.ff_ad);
        this.adLabel = (TextView) this.findViewById(R.id.label_ad);
        // A null or empty label hides the label view entirely.
        if (TextUtils.isEmpty(this.labelText)) {
            this.adLabel.setVisibility(View.GONE);
        } else {
            this.adLabel.setVisibility(View.VISIBLE);
            this.adLabel.setText(this.labelText);
        }
        this.exitButton.setOnClickListener(this);
        // For type 9003, the value ExitAdController passes, the image and button area get no click
        // listener, so onClick handles only the exit button; their touch listeners still record
        // points.
        if (adType != 9003) {
            buttonContainer.setOnClickListener(this);
            adImage.setOnClickListener(this);
        }
        // Returning false lets the click listener still fire after this.
        buttonContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ExitAdDialog.this.downPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ExitAdDialog.this.upPoint = new Point((int) event.getX(), (int) event.getY());
                }

                return false;
            }
        });
        this.adImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ExitAdDialog.this.downPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ExitAdDialog.this.upPoint = new Point((int) event.getX(), (int) event.getY());
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch tells the listener first and then dismisses, so the listener runs while the
        // dialog is still showing; a null listener only skips the notice.
        if (v == this.exitButton) {
            if (this.listener != null) {
                this.listener.onExitClicked();
            }

            this.dismiss();
        } else if (v == this.buttonContainer) {
            if (this.listener != null) {
                this.listener.onAdClicked(2, v, this.downPoint, this.upPoint);
            }

            this.dismiss();
        } else if (v == this.adImage) {
            if (this.listener != null) {
                this.listener.onAdClicked(1, v, this.downPoint, this.upPoint);
            }

            this.dismiss();
        }

    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on first display, so after super.show the views handed to
        // onAdShown are already set.
        super.show();
        if (this.listener != null) {
            this.listener.onAdShown(this.adImage, this.buttonContainer, this.adFrame);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.listener != null) {
            this.listener.onDialogBack();
        }

    }

    /**
     * Callbacks for the exit button, an ad click with its source and touch points, display of the
     * three ad views, and the back key.
     */
    public interface ExitAdListener {
        void onExitClicked();

        void onAdClicked(int clickSource, View view, Point downPoint, Point upPoint);

        void onAdShown(View imageView, ViewGroup buttonLayout, ViewGroup adContainer);

        void onDialogBack();
    }
}
