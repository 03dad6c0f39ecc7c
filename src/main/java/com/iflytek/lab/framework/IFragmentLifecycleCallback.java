/*
 * Listener that BaseApplication calls at each BaseFragment lifecycle step, on visibility-hint and
 * hidden changes, and for events sent by sendEvent. filterFragment is consulted first for every
 * call, and the step method runs only when it returns true. Register it through
 * addFragmentLifecycleCallback; SimpleFragmentLifecycleCallback supplies empty defaults.
 */
package com.iflytek.lab.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment生命周期回调
 */

public interface IFragmentLifecycleCallback {
    /**
     * 用于确定是否对经过的Fragment进行业务处理
     */
    boolean filterFragment(BaseFragment fragment);

    void fragmentOnAttach(BaseFragment fragment, Context context);

    void fragmentOnCreate(BaseFragment fragment, @Nullable Bundle savedInstanceState);

    /**
     * Called before the superclass creates the view, so no view exists yet.
     */
    void fragmentOnCreateView(BaseFragment fragment, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    void fragmentOnViewCreated(BaseFragment fragment, View view, @Nullable Bundle savedInstanceState);

    void fragmentOnActivityCreated(BaseFragment fragment, @Nullable Bundle savedInstanceState);

    void fragmentOnStart(BaseFragment fragment);

    void fragmentOnResume(BaseFragment fragment);

    void fragmentOnPause(BaseFragment fragment);

    void fragmentOnStop(BaseFragment fragment);

    void fragmentOnDestroyView(BaseFragment fragment);

    void fragmentOnDestroy(BaseFragment fragment);

    void fragmentOnDetach(BaseFragment fragment);

    void fragmentOnActivityResult(BaseFragment fragment, int requestCode, int resultCode, Intent data);

    void fragmentSetUserVisibleHint(BaseFragment fragment, boolean isVisibleToUser);

    /**
     * hidden=true means the fragment was just hidden, and BaseFragment has already updated its own
     * visibility by the time this runs.
     */
    void fragmentOnHiddenChanged(BaseFragment fragment, boolean hidden);

    void fragmentOnEvent(BaseFragment fragment, IEvent event);
}
