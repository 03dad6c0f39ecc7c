/*
 * Shows a bottom-anchored, full-width dialog screen offering to open or renew VIP, started for a
 * result through startForTask. The title depends on the vipType extra. Each button only records a
 * choice in resultCode and finishes; finish() then turns that choice into the activity result and
 * plays the pull-down exit animation.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;

/**
 * Description: 购买VIP弹窗页面
 */

public class BuyVipActivity extends HMBaseActivity {
    /**
     * Result code sent back when the cancel button is pressed.
     */
    public static final int BUY_VIP_RESULT_FAILED = 2;
    ImageView closeButton;
    TextView titleView;
    Button buyButton;
    Button cancelButton;
    /**
     * A value of 1 shows the open-VIP title and any other value the renew title; it defaults to 1
     * when the extra is absent.
     */
    int vipType;
    /**
     * This is the internal choice, not the activity result: 1 means no choice (the close button),
     * 0 means buy, 2 means cancel. finish() maps them to 0 (RESULT_CANCELED), -1 (RESULT_OK) and
     * 2.
     */
    private int resultCode = 1;

    public static void startForTask(Activity activity, TaskJumper taskJumper, ResultHandler resultHandler, int vipType) {
        Intent intent = new Intent(activity, BuyVipActivity.class);
        intent.putExtra("buy_vip_type", vipType);
        // Request code 1024 ties the result to the ResultHandler, and the override right after
        // plays the push-up entry.
        taskJumper.jumpForTask(1024, intent, resultHandler);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_vip_layout);
        this.vipType = getIntent().getIntExtra("buy_vip_type", 1);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Stretches the window to the screen width and dims what lies behind it by half.
        attributes.width = CommonUtils.getScreenWidth(this);
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) this.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves resultCode at 1, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        titleView = (TextView) this.findViewById(R.id.title);
        if (vipType == 1) {
            titleView.setText(getString(R.string.open_vip));
        } else {
            titleView.setText(getString(R.string.renew_vip));
        }
        buyButton = (Button) this.findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCode = 0;
                finish();
            }
        });

        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCode = BUY_VIP_RESULT_FAILED;
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // For example, buy sets 0, which falls to the last branch and returns -1 (RESULT_OK);
        // closing leaves 1 and returns 0.
        if (resultCode == BUY_VIP_RESULT_FAILED) {
            setResult(2);
        } else if (resultCode == 1) {
            setResult(0);
        } else {
            setResult(-1);
        }
        super.finish();
        // Called after super.finish() to replace the default exit animation with the pull-down
        // one.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }
}
