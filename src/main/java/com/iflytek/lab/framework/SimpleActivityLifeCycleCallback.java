/*
 * Empty implementation of every IActivityLifecycleCallback step, so a listener overrides only the
 * steps it needs. filterActivity stays abstract, so each subclass must decide which activities it
 * accepts, and its overrides run only for those.
 */
package com.iflytek.lab.framework;

import android.content.Intent;
import android.os.Bundle;

public abstract class SimpleActivityLifeCycleCallback implements IActivityLifecycleCallback {
    @Override
    public void activityOnCreate(BaseActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void activityOnStart(BaseActivity activity) {

    }

    @Override
    public void activityOnRestart(BaseActivity activity) {

    }

    @Override
    public void activityOnResume(BaseActivity activity) {

    }

    @Override
    public void activityOnPause(BaseActivity activity) {

    }

    @Override
    public void activityOnStop(BaseActivity activity) {

    }

    @Override
    public void activityOnDestroy(BaseActivity activity) {

    }

    @Override
    public void activityOnDetachedFromWindow(BaseActivity activity) {

    }

    /**
     * Every accepted listener shares the same outState, so an override that writes to it should
     * use keys that will not clash.
     */
    @Override
    public void activityOnSaveInstanceState(BaseActivity activity, Bundle outState) {

    }

    @Override
    public void activityOnRestoreInstanceState(BaseActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void activityOnActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Empty by default. Override it to handle the IEvents passed to
     * BaseApplication.notifyActivityOnEvent for accepted activities.
     */
    @Override
    public void activityOnEvent(BaseActivity activity, IEvent event) {

    }
}
