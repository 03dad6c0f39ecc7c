/*
 * Logs each activity lifecycle callback the framework delivers, writing one debug line per call
 * under a single tag with the callback name and the activity's class. It keeps no state and
 * changes nothing, so it can be added to any process. HMApp registers it for the main process and
 * for processes whose name contains ":declare". Because filterActivity accepts every activity,
 * every callback reaches the logging methods.
 */
package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.framework.IActivityLifecycleCallback;
import com.iflytek.lab.framework.IEvent;

public class ActivityLogCallback implements IActivityLifecycleCallback {

    private static final String TAG = "LogActivityCallBack";

    /**
     * Returns true unconditionally, so no activity is excluded from these logs.
     */
    @Override
    public boolean filterActivity(BaseActivity baseActivity) {
        return true;
    }

    @Override
    public void activityOnCreate(BaseActivity activity, Bundle savedInstanceState) {
        Log.d(TAG, "activityOnCreate: " + getActivityName(activity));
    }

    @Override
    public void activityOnStart(BaseActivity activity) {
        Log.d(TAG, "activityOnStart: " + getActivityName(activity));
    }

    @Override
    public void activityOnRestart(BaseActivity activity) {
        Log.d(TAG, "activityOnRestart: " + getActivityName(activity));
    }

    @Override
    public void activityOnResume(BaseActivity activity) {
        Log.d(TAG, "activityOnResume: " + getActivityName(activity));

    }

    @Override
    public void activityOnPause(BaseActivity activity) {
        Log.d(TAG, "activityOnPause: " + getActivityName(activity));

    }

    @Override
    public void activityOnStop(BaseActivity activity) {
        Log.d(TAG, "activityOnStop: " + getActivityName(activity));

    }

    @Override
    public void activityOnDestroy(BaseActivity activity) {
        Log.d(TAG, "activityOnDestroy: " + getActivityName(activity));

    }

    @Override
    public void activityOnDetachedFromWindow(BaseActivity activity) {
        Log.d(TAG, "activityOnDetachedFromWindow: " + getActivityName(activity));

    }

    @Override
    public void activityOnSaveInstanceState(BaseActivity activity, Bundle outState) {
        Log.d(TAG, "activityOnSaveInstanceState: " + getActivityName(activity));

    }

    @Override
    public void activityOnRestoreInstanceState(BaseActivity activity, Bundle savedInstanceState) {
        Log.d(TAG, "activityOnRestoreInstanceState: " + getActivityName(activity));

    }

    @Override
    public void activityOnActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityOnActivityResult: " + getActivityName(activity));

    }

    /**
     * Adds the event id to the line. The event is dereferenced here, so callers must pass a
     * non-null event.
     */
    @Override
    public void activityOnEvent(BaseActivity activity, IEvent event) {
        Log.d(TAG, "activityOnEvent: " + getActivityName(activity) + ", event=" + event.getEventID());
    }


    /**
     * Returns the text "null" for a missing activity. Otherwise it returns the fully qualified
     * class name, for example "a.b.ReaderActivity".
     */
    private String getActivityName(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }

}
