/*
 * Runs a playback sleep timer on a java.util.Timer that ticks once a second. selectedDuration
 * holds the mode: 0 is off, -1 is stop at end of track, and any other value is one of the five
 * durations in milliseconds. Each select method sets the mode and restarts the count. Each tick
 * posts the remaining milliseconds as a ReadingEvent and a local TIME_PLAYER broadcast. Once the
 * count passes the duration it sends zero, clears the mode, calls PlayerService.pauseIfPlaying and
 * stops the timer; reset and setEndOfTrack stop it from outside.
 */
package com.alnedex.hmreader.common.lifecycle;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.reading.ReadingEvent;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    private final String tag = "TimerManager";
    private static TimerManager instance;
    /**
     * In debug builds each duration is given in seconds instead of minutes, for example 10000 ms
     * instead of 600000 ms.
     */
    private static final int durationTen = IflyHelper.isDebug() ? 10 * 1000 : 10 * 60 * 1000;
    private static final int durationTwenty = IflyHelper.isDebug() ? 20 * 1000 : 20 * 60 * 1000;
    private static final int durationThirty = IflyHelper.isDebug() ? 30 * 1000 : 30 * 60 * 1000;
    private static final int durationSixty = IflyHelper.isDebug() ? 60 * 1000 : 60 * 60 * 1000;
    /**
     * Debug value is 1 * 60 * 1000 = 60000 ms; release value is 90 * 60 * 1000 = 5400000 ms, well
     * within int range.
     */
    private static final int durationNinety = IflyHelper.isDebug() ? 1 * 60 * 1000 : 90 * 60 * 1000;
    /**
     * Counts ticks since the last start. It is set back to 0 on every start and compared by the
     * tick against selectedDuration.
     */
    private int elapsedSeconds = 0;
    /**
     * Serves as both the mode flag and the duration in ms. The tick's branches match it by
     * equality against the constants, so 0 and -1 fall through every branch and a tick then does
     * nothing.
     */
    private int selectedDuration = 0;
    private Timer timer;
    private TimerTick tickTask;


    /**
     * Runs on the Timer's own background thread, not the main thread.
     */
    public class TimerTick extends TimerTask {

        @Override
        public void run() {
            // Incremented before the check, so the first tick, which runs at once on start,
            // already counts one second: for ten minutes it sends 600000 - 1000 = 599000.
            elapsedSeconds++;
            Logging.d(tag,"TimeManager  " + elapsedSeconds);
            if (selectedDuration == durationTen) {
                // The check is strictly greater, so at elapsedSeconds 600 a remaining time of 0 is
                // still sent as a normal tick, and expiry comes on tick 601.
                if (elapsedSeconds * 1000 > durationTen) {
                    Intent intents = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    intents.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intents);
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(0));
                    // Clearing the mode before stopTimer makes isOff true as soon as the expiry is
                    // handled.
                    selectedDuration = 0;
                    PlayerService.pauseIfPlaying();
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END  "));

                    // stopTimer broadcasts playTime 0 again, so listeners get zero twice on
                    // expiry. Cancelling from inside run lets this run finish and stops any
                    // further runs.
                    stopTimer();
                } else {
                    Intent intent = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    int playTime = durationTen - elapsedSeconds * 1000;
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(playTime));
                    intent.putExtra("playTime", playTime);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
                }
            } else if (selectedDuration == durationTwenty) {
                if (elapsedSeconds * 1000 > durationTwenty) {
                    Intent intents = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    intents.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intents);
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(0));
                    selectedDuration = 0;
                    PlayerService.pauseIfPlaying();
                    stopTimer();
                } else {
                    Intent intent = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    int playTime =  durationTwenty - elapsedSeconds * 1000;
                    intent.putExtra("playTime", playTime);
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(playTime));
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
                }
            } else if (selectedDuration == durationThirty) {
                if (elapsedSeconds * 1000 > durationThirty) {
                    Intent intents = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    intents.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intents);
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(0));
                    selectedDuration = 0;
                    PlayerService.pauseIfPlaying();
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END  "));
                    stopTimer();
                } else {
                    Intent intent = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    int playTime = durationThirty - elapsedSeconds * 1000;
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(playTime));
                    intent.putExtra("playTime", playTime);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
                }
            } else if (selectedDuration == durationSixty) {
                if (elapsedSeconds * 1000 > durationSixty) {
                    Intent intents = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    intents.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intents);
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(0));
                    selectedDuration = 0;
                    PlayerService.pauseIfPlaying();
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END  "));
                    stopTimer();
                } else {
                    Intent intent = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    int playTime = durationSixty - elapsedSeconds * 1000;
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(playTime));
                    intent.putExtra("playTime", playTime);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
                }
            } else if (selectedDuration == durationNinety) {
                if (elapsedSeconds * 1000 > durationNinety) {
                    Intent intents = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    intents.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intents);
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(0));
                    selectedDuration = 0;
                    PlayerService.pauseIfPlaying();
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END  "));
                    stopTimer();
                } else {
                    int playTime = durationNinety - elapsedSeconds * 1000;
                    EventBusManager.post(EventType.TIMER,new ReadingEvent(playTime));
                    Intent intent = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    intent.putExtra("playTime", playTime);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
                }
            }
        }
    }


    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    private TimerManager() {

    }

    /**
     * Creates the Timer only when none exists. If one is already running it keeps its schedule and
     * the new selection counts again from zero: switching from thirty to ten minutes mid-way
     * reports 599000 remaining on the next tick.
     */
    private void startTimer() {
        elapsedSeconds = 0;
        if (timer == null) {
            timer = new Timer();
            tickTask = new TimerTick();
            // A delay of 0 runs the first tick at once, then one every 1000 ms.
            timer.schedule(tickTask, 0, 1000l);
        }
    }

    /**
     * Stops first, then sets the mode to off, since stopTimer itself leaves selectedDuration
     * unchanged.
     */
    public void reset() {
        stopTimer();
        selectedDuration = 0;
    }

    /**
     * Drops both references so the next startTimer creates a new Timer, because a cancelled Timer
     * cannot schedule again. Always broadcasts playTime 0, even when nothing was running.
     */
    private void stopTimer() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Intent intents = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
        intents.putExtra("playTime", 0);
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intents);
    }

    //定时器是否为关闭的
    public boolean isOff() {
        return selectedDuration == 0;
    }

    public boolean isDurationTen() {
        return durationTen == selectedDuration;
    }


    public boolean isDurationTwenty() {
        return durationTwenty == selectedDuration;
    }


    public boolean isDurationThirty() {
        return durationThirty == selectedDuration;
    }


    public boolean isDurationSixty() {
        return durationSixty == selectedDuration;
    }


    public boolean isDurationNinety() {
        return durationNinety == selectedDuration;
    }

    //是否为播放完本章关闭定时器
    public boolean isEndOfTrack() {
        return -1 == selectedDuration;
    }

    /**
     * End-of-track mode runs no countdown here: the timer is stopped and -1 is left for
     * isEndOfTrack to report.
     */
    public void setEndOfTrack() {
        selectedDuration = -1;
        stopTimer();
    }

    /**
     * Each select method sets the duration before restarting, so the next tick already takes the
     * new branch.
     */
    public void selectDurationTen() {
        selectedDuration = durationTen;
        restartTimer();
    }

    public void selectDurationTwenty() {
        selectedDuration = durationTwenty;
        restartTimer();
    }

    public void selectDurationThirty() {
        selectedDuration = durationThirty;
        restartTimer();
    }

    public void selectDurationSixty() {
        selectedDuration = durationSixty;
        restartTimer();
    }

    public void selectDurationNinety() {
        selectedDuration = durationNinety;
        restartTimer();
    }

    public int getSelectedDuration() {
        return selectedDuration;
    }

    private void restartTimer() {
        elapsedSeconds = 0;
        startTimer();
    }

}
