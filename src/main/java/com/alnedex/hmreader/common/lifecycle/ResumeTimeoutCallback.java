/*
 * Detects that the app comes back after a pause of at least 10 seconds while a MainActivity
 * exists. Every activity pause stamps pausedAt, and every resume compares the clock against it and
 * calls the subclass's onResumeTimeout when the gap is long enough. Destroying the last
 * MainActivity clears the stamp and calls onIdleReset.
 */
package com.alnedex.hmreader.common.lifecycle;

import android.os.Bundle;

import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.framework.SimpleActivityLifeCycleCallback;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;

public abstract class ResumeTimeoutCallback extends SimpleActivityLifeCycleCallback {

    private long pausedAt;

    /**
     * Counts live MainActivity instances; the destroy handler keeps it from going below zero.
     */
    private int mainActivityCount = 0;

    @Override
    public boolean filterActivity(BaseActivity activity) {
        return true;
    }

    @Override
    public void activityOnCreate(BaseActivity activity, Bundle savedInstanceState) {
        super.activityOnCreate(activity, savedInstanceState);

        if (activity instanceof MainActivity) {
            mainActivityCount++;
        }
    }

    @Override
    public void activityOnDestroy(BaseActivity activity) {
        super.activityOnDestroy(activity);

        if (activity instanceof MainActivity) {
            mainActivityCount --;
            if (mainActivityCount < 0) {
                mainActivityCount = 0;
            }
            if (mainActivityCount <= 0) {
                pausedAt = 0;
                onIdleReset();
            }
        }
    }

    @Override
    public void activityOnPause(BaseActivity activity) {
        super.activityOnPause(activity);

        pausedAt = System.currentTimeMillis();
    }

    @Override
    public void activityOnResume(BaseActivity activity) {
        super.activityOnResume(activity);

        // A pause at t and a resume at t + 12000 ms fires the callback; a resume at t + 9999 does
        // not. pausedAt 0 means nothing has paused since the last reset.
        if (pausedAt > 0 && mainActivityCount > 0 ) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - pausedAt >= 10000) {
                onResumeTimeout(activity);
            }
        }
    }

    protected void onIdleReset() {

    }

    protected abstract void onResumeTimeout(BaseActivity activity);
}
