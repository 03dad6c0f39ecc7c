/*
 * Empty implementation of every IFragmentLifecycleCallback step, so a listener subclass overrides
 * only the steps it cares about. filterFragment is left abstract: each subclass still has to say
 * which fragments it accepts, and BaseApplication calls an override here only for fragments that
 * pass it.
 */
package com.iflytek.lab.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleFragmentLifecycleCallback implements IFragmentLifecycleCallback {
    @Override
    public void fragmentOnAttach(BaseFragment fragment, Context context) {

    }

    @Override
    public void fragmentOnCreate(BaseFragment fragment, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Runs before the fragment's own view is created. Because the callback returns void, a
     * listener can look at inflater and container but cannot provide the view.
     */
    @Override
    public void fragmentOnCreateView(BaseFragment fragment, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void fragmentOnViewCreated(BaseFragment fragment, View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void fragmentOnActivityCreated(BaseFragment fragment, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void fragmentOnStart(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnResume(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnPause(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnStop(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnDestroyView(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnDestroy(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnDetach(BaseFragment fragment) {

    }

    @Override
    public void fragmentOnActivityResult(BaseFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Receives the raw hint, which BaseFragment does not fold into its own visibility flag.
     */
    @Override
    public void fragmentSetUserVisibleHint(BaseFragment fragment, boolean isVisibleToUser) {

    }

    @Override
    public void fragmentOnHiddenChanged(BaseFragment fragment, boolean hidden) {

    }

    /**
     * Override it to handle the IEvents sent through BaseFragment.sendEvent.
     */
    @Override
    public void fragmentOnEvent(BaseFragment fragment, IEvent event) {

    }
}
