/*
 * Keeps the current clock text, formatted as hour:minute, and the latest battery level and scale
 * in static fields that page renderers read, and notifies one listener when the time is refreshed.
 * start() posts tick message 1, which refreshes the time at once and reposts itself every 60
 * seconds, and registers for battery broadcasts. stop() removes pending ticks and unregisters. The
 * fields are static, so every instance writes to the same values.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.reading.view.BatteryMonitor;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeBatteryHelper implements BatteryMonitor.BatteryObserver {

    /**
     * The handler holds only a weak reference to this helper, so queued ticks do not keep it
     * alive, and ticks that arrive after it is collected are dropped.
     */
    private TickHandler tickHandler;

    private BatteryMonitor batteryMonitor;
    private TimeListener listener;
    /**
     * Stays 0 until the first battery broadcast is read, and a 0 value forces the next broadcast
     * to be read.
     */
    public static int batteryLevel = 0;
    public static int batteryScale = 0;

    /**
     * Null until updateTime or getCurrentTime first fills it.
     */
    public static String currentTime;
    /**
     * 24-hour format, so 9:05 pm becomes "21:05".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);

    public interface TimeListener {
        void onTimeChanged();
    }

    public TimeBatteryHelper(TimeListener listener) {
        this.tickHandler = new TickHandler(this);
        this.batteryMonitor = new BatteryMonitor(HMApp.getApp());
        this.listener = listener;
    }

    public void start() {
        // The first tick is sent with no delay so the time is set immediately; handleMessage
        // schedules the rest.
        tickHandler.sendEmptyMessage(1);
        if (batteryMonitor != null) {
            batteryMonitor.register(this);
        }
    }

    public void stop() {
        tickHandler.removeMessages(1);
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }
    }

    /**
     * Calls the listener on every tick, even when the minute string is unchanged.
     */
    private void updateTime() {
        Calendar c = Calendar.getInstance();
        currentTime = timeFormat.format(c.getTime());
        if (listener != null) {
            listener.onTimeChanged();
        }
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        String newTime = timeFormat.format(Calendar.getInstance().getTime());
        // Battery extras are read only when the minute has changed or no level is stored yet. For
        // example, with currentTime "10:15" and a level already stored, a broadcast at 10:15 is
        // ignored; one at 10:16 stores the level and refreshes the time.
        if (newTime == null || !newTime.equals(currentTime) || batteryLevel == 0) {
            batteryLevel = intent.getIntExtra("level", 0);
            batteryScale = intent.getIntExtra("scale", 100);
            Logging.d("TimeBatteryHelper", "更新电池电量");
            updateTime();
        }
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static int getBatteryScale() {
        return batteryScale;
    }

    private static class TickHandler extends Handler {

        private WeakReference<TimeBatteryHelper> owner;

        public TickHandler(TimeBatteryHelper owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeBatteryHelper timerHelper = owner.get();
            if (timerHelper == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Logging.d("TimeBatteryHelper", "更新系统时间");
                    timerHelper.updateTime();
                    // The next tick is counted from this handling, not from a minute boundary, so
                    // the shown time can trail a real minute change by up to this delay unless a
                    // battery broadcast refreshes it first.
                    sendEmptyMessageDelayed(1, 60 * 1000);
                    break;
            }
        }
    }

    /**
     * Fills the shared time lazily when it is blank, without notifying any listener.
     */
    public static String getCurrentTime() {
        String currTime;
        if (StringUtils.isBlank(currentTime)) {
            Calendar c = Calendar.getInstance();
            currentTime = timeFormat.format(c.getTime());
            currTime = currentTime;
        } else {
            currTime = currentTime;
        }

        return currTime;
    }

}
