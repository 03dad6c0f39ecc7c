/*
 * Shows a bottom sheet of sleep-timer choices, namely end of chapter, several durations and off,
 * and keeps them in step with TimerManager. The constructor checks the box for TimerManager's
 * current state and registers a local receiver for countdown broadcasts. The receiver writes the
 * remaining time, or the chapter label, beside the active choice and clears the others. A tap on a
 * row toggles that choice in TimerManager, reports it, unchecks every other box and closes the
 * dialog. dismiss unregisters the receiver.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.common.lifecycle.TimerManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class TimerDialog extends VolumeKeyDialog implements View.OnClickListener{

    /**
     * Kept so that registering and unregistering the receiver go through the same
     * LocalBroadcastManager instance.
     */
    private Context context;
    private CheckBox nowChapterRadio;
    private CheckBox timer10Radio;
    private CheckBox timer20Radio;
    private CheckBox timer30Radio;
    private CheckBox timer40Radio;
    private CheckBox timer90Radio;
    private CheckBox timerCloseRadio;
    private TextView nowChapterText;
    private TextView min10Text;
    private TextView min20Text;
    private TextView min30Text;
    private TextView min40Text;
    private TextView min90Text;

    public TimerDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
        setContentView(R.layout.layout_timer);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The window is white and as wide as the screen, and it sits at the bottom.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = CommonUtils.getScreenWidth(context);
        window.setAttributes(layoutParams);

        nowChapterRadio = (CheckBox) findViewById(R.id.now_chapter_radio);
        timer10Radio = (CheckBox) findViewById(R.id.timer_10_radio);
        timer20Radio = (CheckBox) findViewById(R.id.timer_20_radio);
        timer30Radio = (CheckBox) findViewById(R.id.timer_30_radio);
        timer40Radio = (CheckBox) findViewById(R.id.timer_40_radio);
        timer90Radio = (CheckBox) findViewById(R.id.timer_90_radio);
        timerCloseRadio = (CheckBox) findViewById(R.id.timer_close_radio);

        nowChapterText = (TextView) findViewById(R.id.now_chapter_tv);
        min10Text = (TextView) findViewById(R.id.min_10_tv);
        min20Text = (TextView) findViewById(R.id.min_20_tv);
        min30Text = (TextView) findViewById(R.id.min_30_tv);
        min40Text = (TextView) findViewById(R.id.min_40_tv);
        min90Text = (TextView) findViewById(R.id.min_90_tv);

        // Only the first matching state is checked; the isDurationSixty state shows on the
        // timer40Radio box.
        if (TimerManager.getInstance().isOff()) {
            timerCloseRadio.setChecked(true);
        } else if (TimerManager.getInstance().isEndOfTrack()) {
            nowChapterRadio.setChecked(true);
        } else if (TimerManager.getInstance().isDurationTen()) {
            timer10Radio.setChecked(true);
        } else if (TimerManager.getInstance().isDurationTwenty()) {
            timer20Radio.setChecked(true);
        } else if (TimerManager.getInstance().isDurationThirty()) {
            timer30Radio.setChecked(true);
        } else if (TimerManager.getInstance().isDurationSixty()) {
            timer40Radio.setChecked(true);
        } else if (TimerManager.getInstance().isDurationNinety()) {
            timer90Radio.setChecked(true);
        } else {
            // When TimerManager is in none of these states, the off box is checked and
            // TimerManager is reset to match it.
            timerCloseRadio.setChecked(true);
            TimerManager.getInstance().reset();
        }


        findViewById(R.id.now_chapter_layout).setOnClickListener(this);
        findViewById(R.id.min_10_layout).setOnClickListener(this);
        findViewById(R.id.min_20_layout).setOnClickListener(this);
        findViewById(R.id.min_30_layout).setOnClickListener(this);
        findViewById(R.id.min_40_layout).setOnClickListener(this);
        // The min_80_layout row drives timer90Radio and the ninety-minute selection.
        findViewById(R.id.min_80_layout).setOnClickListener(this);
        findViewById(R.id.min_close_layout).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // The receiver is registered on every construction, and only dismiss unregisters it.
        registerTimerReceiver();
    }

    private void registerTimerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.action.TIME_PLAYER");
        LocalBroadcastManager.getInstance(context).registerReceiver(timerReceiver, intentFilter);
    }

    @Override
    public void dismiss() {
        // Unregistering comes before super.dismiss, so no broadcast updates the views of a closed
        // dialog.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timerReceiver);
        super.dismiss();
    }

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the TIME_PLAYER action; playTime is read as milliseconds and defaults
            // to 0, which formatTime shows as "00:00".
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.TIME_PLAYER":
                    int timeDuration = intent.getIntExtra("playTime", 0);
                    //播放章节结束
                    if (TimerManager.getInstance().isEndOfTrack() && nowChapterText != null) {
                        clearOtherTimerTexts(1);
                        nowChapterText.setText("播完本章");
                    } else if (TimerManager.getInstance().isDurationTen() && min10Text != null) {
                        clearOtherTimerTexts(6);
                        min10Text.setText("倒计时 " + formatTime(timeDuration));
                    } else if (TimerManager.getInstance().isDurationTwenty() && min20Text != null) {
                        clearOtherTimerTexts(2);
                        min20Text.setText("倒计时 " + formatTime(timeDuration));
                    } else if (TimerManager.getInstance().isDurationThirty() && min30Text != null) {
                        clearOtherTimerTexts(7);
                        min30Text.setText("倒计时 " + formatTime(timeDuration));
                    } else if (TimerManager.getInstance().isDurationSixty() && min40Text != null) {
                        clearOtherTimerTexts(3);
                        min40Text.setText("倒计时 " + formatTime(timeDuration));
                    } else if (TimerManager.getInstance().isDurationNinety() && min90Text != null) {
                        clearOtherTimerTexts(4);
                        min90Text.setText("倒计时 " + formatTime(timeDuration));
                    } else {
                        // Code 5 matches no label, so every countdown text is cleared.
                        clearOtherTimerTexts(5);
                    }

                    break;
            }
        }
    };


    /**
     * Converts milliseconds to zero-padded minutes and seconds; zero or negative input returns
     * "00:00", and minutes are not capped, so 6000000 gives "100:00".
     */
    public static String formatTime(int time) {
        String mTimeRemediesString = "00:00";
        if (time <= 0) {
            return mTimeRemediesString;
        }
        try {
            // For 125000: minute = 2, second = (125000 - 120000) / 1000 = 5, giving "02:05".
            int minute = time / 60000;
            int second = (time - minute * 60 * 1000) / 1000;
            mTimeRemediesString = (minute < 10 ? "0" + minute : "" + minute) + ":"
                    + (second < 10 ? "0" + second : "" + second);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        return mTimeRemediesString;
    }

    /**
     * Each row except btn_close toggles its own box, updates TimerManager and the stats, clears
     * the other boxes and then closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.now_chapter_layout:

                // Tapping a checked row turns the timer off through reset instead of choosing the
                // option again.
                if (nowChapterRadio.isChecked()) {
                    nowChapterRadio.setChecked(false);
                    TimerManager.getInstance().reset();
                } else {

                    nowChapterRadio.setChecked(true);
                    TimerManager.getInstance().setEndOfTrack();
                }
                // The choice is reported on both check and uncheck.
                BookListenStatApi.onSelectTiming("cpt");

                // Codes follow the mapping documented on clearOtherTimerTexts, so 1 keeps only the
                // chapter box.
                uncheckOtherRadios(1);

                dismiss();
                break;
            case R.id.min_10_layout:

                if (timer10Radio.isChecked()) {
                    timer10Radio.setChecked(false);
                    TimerManager.getInstance().reset();
                } else {
                    timer10Radio.setChecked(true);
                    TimerManager.getInstance().selectDurationTen();
                }
                BookListenStatApi.onSelectTiming("10");

                uncheckOtherRadios(6);


                dismiss();


                break;
            case R.id.min_20_layout:

                if (timer20Radio.isChecked()) {
                    timer20Radio.setChecked(false);
                    TimerManager.getInstance().reset();


                } else {
                    timer20Radio.setChecked(true);
                    TimerManager.getInstance().selectDurationTwenty();
                }
                BookListenStatApi.onSelectTiming("20");

                uncheckOtherRadios(2);

                dismiss();


                break;
            case R.id.min_30_layout:
                if (timer30Radio.isChecked()) {
                    timer30Radio.setChecked(false);
                    TimerManager.getInstance().reset();


                } else {
                    timer30Radio.setChecked(true);
                    TimerManager.getInstance().selectDurationThirty();
                }
                BookListenStatApi.onSelectTiming("30");

                uncheckOtherRadios(7);

                dismiss();


                break;
            case R.id.min_40_layout:

                if (timer40Radio.isChecked()) {
                    timer40Radio.setChecked(false);
                    TimerManager.getInstance().reset();
                } else {
                    timer40Radio.setChecked(true);
                    TimerManager.getInstance().selectDurationSixty();
                }
                BookListenStatApi.onSelectTiming("40");

                uncheckOtherRadios(3);

                dismiss();

                break;
            case R.id.min_80_layout:

                if (timer90Radio.isChecked()) {
                    timer90Radio.setChecked(false);
                    TimerManager.getInstance().reset();
                } else {
                    timer90Radio.setChecked(true);
                    TimerManager.getInstance().selectDurationNinety();
                }

                BookListenStatApi.onSelectTiming("90");

                uncheckOtherRadios(4);


                dismiss();

                break;
            case R.id.min_close_layout:

                if (timerCloseRadio.isChecked()) {
                    timerCloseRadio.setChecked(false);
                } else {
                    timerCloseRadio.setChecked(true);
                }

                // The off row resets TimerManager whether its box ends up checked or unchecked.
                TimerManager.getInstance().reset();

                uncheckOtherRadios(5);

                dismiss();
                break;
        }
    }

    /**
     * 清除其他计时器文案，保留当前计时器文案
     *
     * @param timerType 计时器类型
     *                  1：本章  2：20分钟   3：40分钟    4：90分钟   5：就此放下   6:10分钟   7:30分钟
     */
    public void clearOtherTimerTexts(int timerType) {
        // Blanks every countdown label except the one for timerType; the countdown views are used
        // without null checks.
        if (timerType != 1) {
            nowChapterText.setText("");
        }
        if (timerType != 6) {
            min10Text.setText("");
        }
        if (timerType != 2) {
            min20Text.setText("");
        }
        if (timerType != 7) {
            min30Text.setText("");
        }
        if (timerType != 3) {
            min40Text.setText("");
        }
        if (timerType != 4) {
            min90Text.setText("");
        }

    }

    /**
     * 取消其他radio的选中，保留当前radio选中
     *
     * @param timerType 计时器类型
     *                  1：本章  2：20分钟   3：40分钟    4：90分钟   5：就此放下   6:10分钟   7:30分钟
     */
    public void uncheckOtherRadios(int timerType) {
        // Only boxes that are checked are changed, and the box for timerType is left as the caller
        // set it.
        if (timerType != 1 && nowChapterRadio.isChecked()) {
            nowChapterRadio.setChecked(false);
        }
        if (timerType != 6 && timer10Radio.isChecked()) {
            timer10Radio.setChecked(false);
        }
        if (timerType != 2 && timer20Radio.isChecked()) {
            timer20Radio.setChecked(false);
        }
        if (timerType != 7 && timer30Radio.isChecked()) {
            timer30Radio.setChecked(false);
        }
        if (timerType != 3 && timer40Radio.isChecked()) {
            timer40Radio.setChecked(false);
        }
        if (timerType != 4 && timer90Radio.isChecked()) {
            timer90Radio.setChecked(false);
        }
        if (timerType != 5 && timerCloseRadio.isChecked()) {
            timerCloseRadio.setChecked(false);
        }
    }
}
