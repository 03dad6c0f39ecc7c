/*
 * Lifecycle levels, ordered so a higher value means further toward resumed.
 */
package com.iflytek.lab.framework;

/**
 * [Activity的生命周期状态]
 */
public interface ActivityState {

    int STATE_DESTROYED = 1;  // Activity被销毁了
    int STATE_CREATED = 3;   // 已经调用了onCreate
    int STATE_STARTED = 4;   // 调用了onStart
    int STATE_RESUMED = 5;   // 调用了onResume
}
