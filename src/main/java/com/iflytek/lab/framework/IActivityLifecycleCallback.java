/*
 * Listener that BaseApplication calls at each BaseActivity lifecycle step and for custom events.
 * filterActivity is asked first for every call, and the step method runs only when it returns
 * true. Register it through addActivityLifecycleCB.
 */
package com.iflytek.lab.framework;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity生命周期回调
 */

public interface IActivityLifecycleCallback {
    /**
     * 用于确定是否对经过的Activity进行处理
     */
    boolean filterActivity(BaseActivity activity);

    void activityOnCreate(BaseActivity activity, Bundle savedInstanceState);

    void activityOnStart(BaseActivity activity);

    void activityOnRestart(BaseActivity activity);

    void activityOnResume(BaseActivity activity);

    void activityOnPause(BaseActivity activity);

    void activityOnStop(BaseActivity activity);

    void activityOnDestroy(BaseActivity activity);

    void activityOnDetachedFromWindow(BaseActivity activity);

    void activityOnSaveInstanceState(BaseActivity activity, Bundle outState);

    void activityOnRestoreInstanceState(BaseActivity activity, Bundle savedInstanceState);

    void activityOnActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);

    /**
     * Receives the events passed to notifyActivityOnEvent, under the same filter as the lifecycle
     * steps.
     */
    void activityOnEvent(BaseActivity activity, IEvent event);
}
