/*
 * Writes a debug log line, all under one tag, for each fragment lifecycle step, activity result,
 * visibility change and framework event it is called with. filterFragment returns true, so no
 * fragment is turned away here. Each callback builds its message through describeFragment, which
 * names the fragment by its class. A few callbacks also append their extra arguments: the attach
 * context's class, the visibility hint and the hidden flag. The other arguments, such as the saved
 * state, inflater, view, request codes, Intent and event payload, are not logged.
 */
package com.alnedex.hmreader.app.biz.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.framework.BaseFragment;
import com.iflytek.lab.framework.IEvent;
import com.iflytek.lab.framework.IFragmentLifecycleCallback;

public class LogFragmentCallback implements IFragmentLifecycleCallback {

    /**
     * Returns true unconditionally, so every fragment is accepted whatever its type or state.
     */
    @Override
    public boolean filterFragment(BaseFragment fragment) {
        return true;
    }

    @Override
    public void fragmentOnAttach(BaseFragment fragment, Context context) {
        // Attach is the only callback that also logs the Context, by class name; getClass is
        // called on it directly, so the context passed in must be non-null.
        Log.d("LogFragmentCallBack", "fragmentOnAttach: fragment=" + describeFragment(fragment)
                + ", context=" + context.getClass().getName());
    }

    @Override
    public void fragmentOnCreate(BaseFragment fragment, @Nullable Bundle savedInstanceState) {
        Log.d("LogFragmentCallBack", "fragmentOnCreate: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnCreateView(BaseFragment fragment, LayoutInflater inflater,
                                     @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LogFragmentCallBack", "fragmentOnCreateView: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnViewCreated(BaseFragment fragment, View view, @Nullable Bundle savedInstanceState) {
        Log.d("LogFragmentCallBack", "fragmentOnViewCreated: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnActivityCreated(BaseFragment fragment, @Nullable Bundle savedInstanceState) {
        Log.d("LogFragmentCallBack", "fragmentOnActivityCreated: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnStart(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnStart: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnResume(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnResume: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnPause(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnPause: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnStop(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnStop: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnDestroyView(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnDestroyView: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnDestroy(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnDestroy: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnDetach(BaseFragment fragment) {
        Log.d("LogFragmentCallBack", "fragmentOnDetach: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentOnActivityResult(BaseFragment fragment, int requestCode, int resultCode, Intent data) {
        // Only the fragment is logged; requestCode, resultCode and the returned Intent are left
        // out of the message.
        Log.d("LogFragmentCallBack", "fragmentOnActivityResult: fragment=" + describeFragment(fragment));
    }

    @Override
    public void fragmentSetUserVisibleHint(BaseFragment fragment, boolean isVisibleToUser) {
        // The new flag value is appended so successive visibility-hint changes on the same
        // fragment can be told apart in the log.
        Log.d("LogFragmentCallBack", "fragmentSetUserVisibleHint: fragment=" + describeFragment(fragment)
                + ", isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void fragmentOnHiddenChanged(BaseFragment fragment, boolean hidden) {
        Log.d("LogFragmentCallBack", "fragmentOnHiddenChanged: fragment=" + describeFragment(fragment)
                + ", hidden=" + hidden);
    }

    @Override
    public void fragmentOnEvent(BaseFragment fragment, IEvent event) {
        // The event itself is not described, only which fragment received it.
        Log.d("LogFragmentCallBack", "fragmentOnEvent: fragment=" + describeFragment(fragment));
    }

    /**
     * A null fragment yields the text "null" instead of throwing. Otherwise it yields the fully
     * qualified class name, so two instances of the same class print identically.
     */
    private static String describeFragment(BaseFragment fragment) {
        return fragment == null ? "null" : fragment.getClass().getName();
    }

}
