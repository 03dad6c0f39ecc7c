/*
 * Shows a rating prompt with three choices and records the answer. Like and dislike each report an
 * event and permanently store has_evaluated; like then opens the app market and dislike opens the
 * feedback page. "Next time" reports an event and stores the current server time instead. The
 * constructor builds the views before binding listeners, because the listeners attach to the views
 * found there.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.MarketPreference;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.book.report.AppEventStat;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity;
import com.alnedex.hmreader.common.util.MarketLauncher;

public class MarketEvaluateDialog extends VolumeKeyDialog {

    /**
     * Kept so the click handlers can launch the market or feedback screen.
     */
    private Context context;

    private View dislikeButton;
    private View likeButton;
    private View nextTimeButton;


    public MarketEvaluateDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
        configureWindow();
        // Combined with setCanceledOnTouchOutside(false), neither the back key nor an outside
        // touch closes the dialog, so only the three buttons end it.
        setCancelable(false);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setContentView(R.layout.layout_market_evaluate);
        //不喜欢
        dislikeButton = findViewById(R.id.evaluate_dislike);
        dislikeButton.setVisibility(View.VISIBLE);
        //喜欢
        likeButton = findViewById(R.id.evaluate_like);
        likeButton.setVisibility(View.VISIBLE);
        //下次再说
        nextTimeButton = findViewById(R.id.evaluate_next_time);
        nextTimeButton.setVisibility(View.VISIBLE);
        setCanceledOnTouchOutside(false);

    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        //不喜欢
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上报评价结果
                AppEventStat.reportEvent20003();
                //不再弹出评价框
                MarketPreference.getInstance().putBooleanAsync("has_evaluated", true);
                //跳转到意见反馈页
                FeedBackActivity.start(context, context.getString(R.string.setting_feedback), "from_bookshelf");
                dismiss();
            }
        });
        //喜欢
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上报评价结果
                AppEventStat.reportEvent20002();
                //不再弹出评价框
                MarketPreference.getInstance().putBooleanAsync("has_evaluated", true);
                //引导去应用市场
                MarketLauncher.openMarket(context);
                dismiss();
            }
        });
        //下次再说
        nextTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上报评价结果
                AppEventStat.reportEvent20004();
                // Only this button writes a time; the other two write has_evaluated instead. Both
                // writes are asynchronous.
                MarketPreference.getInstance().putLongAsync("latest.last.use.app.time", DateTimeUtil.getServerTime());
                Logging.d("MarketEvaluateDialog", "点击下次再说的时间为：" + DateTimeUtil.getServerTime());
                dismiss();
            }
        });
    }

    /**
     * Makes the window background transparent so only the layout's own shape shows. It also
     * centers the window, sizes it to its content and dims the screen behind to half.
     */
    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
