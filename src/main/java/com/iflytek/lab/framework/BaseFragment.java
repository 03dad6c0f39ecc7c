/*
 * Fragment base that reports every lifecycle step, and custom events, to BaseApplication's
 * fragment listeners, and tracks its own visibility. Each override calls super first and then
 * notifies, except onCreateView, which notifies before super. Visibility combines two inputs:
 * fragmentVisible, set true in onViewCreated and then to the inverse of hidden in onHiddenChanged,
 * and the host's visibility read from BaseActivity. Changes are reported to subclasses through the
 * onVisibleStateChanged hook. Every notify is skipped while BaseApplication.getApplication returns
 * null.
 */
package com.iflytek.lab.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义Fragment基类
 */

public class BaseFragment extends Fragment {
    /**
     * Stays false until the view is created, and after that reflects only show and hide through
     * onHiddenChanged, not pause or resume.
     */
    private boolean fragmentVisible = false;

    //region 默认实现Android生命周期
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BaseApplication application = BaseApplication.getApplication();
        // This guard is repeated in every override: before the application has attached, lifecycle
        // steps still run but reach no listener.
        if (null != application)
            application.notifyFragmentOnAttach(this, context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnCreate(this, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnCreateView(this, inflater, container, savedInstanceState);
        // Listeners are notified before super, and only if a subclass override calls through to
        // this method. The result is whatever the superclass returns.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentVisible = true;
        // First visibility report: the fragment counts as visible, and the host's current
        // visibility is used, which is false for a host that is not a BaseActivity.
        onVisibleStateChanged(fragmentVisible, isActivityVisible());
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause set the host's visibility from the step itself instead of asking
        // BaseActivity. For example, a hidden fragment resuming reports (false, true).
        onVisibleStateChanged(fragmentVisible, true);
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibleStateChanged(fragmentVisible, false);
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnStop(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnDestroyView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnDestroy(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnDetach(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden=true gives fragmentVisible=false, and the hook gets the host's visibility from
        // BaseActivity.
        fragmentVisible = !hidden;
        onVisibleStateChanged(fragmentVisible, isActivityVisible());
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnHiddenChanged(this, hidden);
    }
    //endregion 默认实现Android生命周期

    protected void onVisibleStateChanged(boolean fragmentVisible, boolean activityVisible) {

    }

    /**
     * 发送事件通知
     */
    public void sendEvent(IEvent event) {
        // Events reach only fragment listeners whose filterFragment accepts this fragment, and
        // they are dropped entirely while the application is not set.
        BaseApplication application = BaseApplication.getApplication();
        if (null != application)
            application.notifyFragmentOnEvent(this, event);
    }

    /**
     * With checkParentVisible=false only the fragment's own flag counts, and with true the host
     * BaseActivity must also be visible. Example: a shown fragment in a non-BaseActivity host
     * gives true, then false.
     */
    public boolean isFragmentVisible(boolean checkParentVisible) {
        if (!checkParentVisible) {
            return fragmentVisible;
        } else {
            return fragmentVisible && isActivityVisible();
        }
    }

    private boolean isActivityVisible() {
        // getActivity returns null once the fragment is detached, so the instanceof check fails
        // and a detached fragment counts its host as not visible.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isActivityVisible();
        } else {
            return false;
        }
    }
}
