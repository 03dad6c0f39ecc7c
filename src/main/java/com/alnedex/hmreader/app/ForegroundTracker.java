/*
 * Counts activities in each lifecycle stage through one shared callback instance. Create, start
 * and resume raise their counters, and destroy, stop and pause lower them. When the started count
 * goes from zero to one, it posts a sticky ExitEvent on the APP channel. Other code then asks
 * noActivitiesCreated and noActivitiesResumed whether any activity is still created or resumed.
 */
package com.alnedex.hmreader.app;

import android.os.Bundle;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.framework.SimpleActivityLifeCycleCallback;
import com.alnedex.hmreader.app.event.ExitEvent;

public class ForegroundTracker extends SimpleActivityLifeCycleCallback {


    private ForegroundTracker() {
    }

    /**
     * The single instance is built once, when getInstance first loads Holder.
     */
    private static class Holder {
        static ForegroundTracker INSTANCE = new ForegroundTracker();
    }

    public static ForegroundTracker getInstance() {
        return Holder.INSTANCE;
    }

    private int createdActivities = 0;
    private int resumedActivities = 0;
    private int startedActivities = 0;

    @Override
    public boolean filterActivity(BaseActivity activity) {
        return true;
    }

    @Override
    public void activityOnCreate(BaseActivity activity, Bundle bundle) {
        super.activityOnCreate(activity, bundle);
        createdActivities++;
    }


    @Override
    public void activityOnStart(BaseActivity activity) {
        super.activityOnStart(activity);
        startedActivities++;
        // the first started activity brings the app to the foreground
        if (startedActivities == 1) {
            // Only the zero-to-one step posts. With one activity already started, starting a
            // second raises the count to 2 and posts nothing.
            EventBusManager.postSticky(EventType.APP, new ExitEvent());
        }
    }

    @Override
    public void activityOnResume(BaseActivity activity) {
        super.activityOnResume(activity);
        resumedActivities++;

    }

    @Override
    public void activityOnPause(BaseActivity activity) {
        super.activityOnPause(activity);
        resumedActivities--;
    }

    @Override
    public void activityOnStop(BaseActivity activity) {
        super.activityOnStop(activity);
        startedActivities--;
    }

    @Override
    public void activityOnDestroy(BaseActivity activity) {
        super.activityOnDestroy(activity);
        createdActivities--;
    }

    public boolean noActivitiesCreated() {
        // Counts below zero also report none, whereas noActivitiesResumed needs exactly zero.
        return createdActivities <= 0;
    }

    public boolean noActivitiesResumed() {
        return resumedActivities == 0;
    }


}
