/*
 * Central hub of the framework: a process-wide singleton that passes Activity and Fragment
 * lifecycle steps on to registered listeners and holds an int-keyed registry of shared service
 * objects. BaseFragment, and by its parameter type BaseActivity, call the notify methods from
 * their own lifecycle overrides. Each notify walks its listener list in registration order and
 * asks the listener's filter before delivering. Listeners join and leave only through the add and
 * remove methods, which route the list change through Dispatch.runOnUIThread. The singleton is
 * published in attachBaseContext, so getApplication returns null until the platform attaches this
 * Application.
 */
package com.iflytek.lab.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.handler.Dispatch;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    private static final String                     TAG                         = "BaseApplication";
    /**
     * Set once in attachBaseContext and null before that, which is why callers such as
     * BaseFragment check for null.
     */
    private static BaseApplication                  application;
    /**
     * Registration order is delivery order, and the add path keeps each listener at most once,
     * compared by equals.
     */
    private List<IActivityLifecycleCallback>        activityLifecycleCallbacks  = new ArrayList<IActivityLifecycleCallback>();
    private List<IFragmentLifecycleCallback>        fragmentLifecycleCallbacks  = new ArrayList<IFragmentLifecycleCallback>();
    /**
     * Service objects keyed by an int type code, with one object per code.
     */
    private SparseArray<Object>                     services                    = new SparseArray<Object>();

    /**
     * Returns the instance stored by attachBaseContext, or null if called earlier during process
     * start.
     */
    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored here rather than in onCreate because the platform calls attachBaseContext first,
        // so any getApplication call from this point on gets this instance.
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //region Activity生命周期管理(给BaseActivity使用)
    public void addActivityLifecycleCB(final IActivityLifecycleCallback callback) {
        // A null callback is ignored. The list change is not made here but passed to
        // Dispatch.runOnUIThread, so whether the listener is registered when this method returns
        // depends on Dispatch. The contains check inside makes a second registration of an equal
        // listener a no-op.
        if (null != callback) {
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!activityLifecycleCallbacks.contains(callback)) {
                        activityLifecycleCallbacks.add(callback);
                    }
                }
            });
        }
    }

    public void removeActivityLifecycleCB(final IActivityLifecycleCallback callback) {
        // Mirrors addActivityLifecycleCB: null is ignored and removal goes through
        // Dispatch.runOnUIThread. Removing a listener that was never added leaves the list
        // unchanged.
        if (null != callback) {
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    activityLifecycleCallbacks.remove(callback);
                }
            });
        }
    }

    /**
     * Each notify method follows this pattern: walk the listeners in registration order, call
     * filterActivity once per listener, and run the matching step only for those that return true.
     * With no listeners the loop does nothing. An exception thrown by a listener stops the walk
     * and reaches the caller.
     */
    public void notifyActivityOnCreate(BaseActivity activity, Bundle savedInstanceState) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnCreate(activity, savedInstanceState);
            }
        }
    }

    public void notifyActivityOnStart(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnStart(activity);
            }
        }
    }

    public void notifyActivityOnRestart(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnRestart(activity);
            }
        }
    }

    public void notifyActivityOnResume(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnResume(activity);
            }
        }
    }

    public void notifyActivityOnPause(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnPause(activity);
            }
        }
    }

    public void notifyActivityOnStop(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnStop(activity);
            }
        }
    }

    public void notifyActivityOnDestroy(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnDestroy(activity);
            }
        }
    }

    public void notifyActivityOnDetachedFromWindow(BaseActivity activity) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnDetachedFromWindow(activity);
            }
        }
    }

    /**
     * Every accepted listener gets the same outState Bundle, so the values they put into it
     * accumulate, and a later listener can overwrite a key an earlier one wrote.
     */
    public void notifyActivityOnSaveInstanceState(BaseActivity activity, Bundle outState) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnSaveInstanceState(activity, outState);
            }
        }
    }

    public void notifyActivityOnRestoreInstanceState(BaseActivity activity, Bundle savedInstanceState) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnRestoreInstanceState(activity, savedInstanceState);
            }
        }
    }

    /**
     * requestCode and resultCode are passed through unchanged, and each accepted listener sees
     * every result, so a listener has to check requestCode itself to pick out its own.
     */
    public void notifyActivityOnActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Routes an IEvent raised for the activity to the same filtered listeners as the lifecycle
     * steps, and every one of them receives the same event reference.
     */
    public void notifyActivityOnEvent(BaseActivity activity, IEvent event) {
        for (IActivityLifecycleCallback callback : activityLifecycleCallbacks) {
            if (callback.filterActivity(activity)) {
                callback.activityOnEvent(activity, event);
            }
        }
    }
    //endregion Activity生命周期管理

    //region Fragment生命周期回调(给BaseFragment使用)
    public void addFragmentLifecycleCallback(final IFragmentLifecycleCallback callback) {
        // Same scheme as addActivityLifecycleCB, on the separate fragment listener list: null is
        // ignored, the change is passed to Dispatch.runOnUIThread and duplicates are skipped.
        if (null != callback) {
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!fragmentLifecycleCallbacks.contains(callback)) {
                        fragmentLifecycleCallbacks.add(callback);
                    }
                }
            });
        }
    }

    /**
     * Null is ignored, and removal goes through Dispatch.runOnUIThread just like the add path.
     */
    public void removeFragmentLifecycleCallback(final IFragmentLifecycleCallback callback) {
        if (null != callback) {
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    fragmentLifecycleCallbacks.remove(callback);
                }
            });
        }
    }

    /**
     * Fragment notifications are gated by filterFragment in the same way filterActivity gates the
     * activity ones. BaseFragment calls this after super.onAttach, passing the context it was
     * given.
     */
    public void notifyFragmentOnAttach(BaseFragment fragment, Context context) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnAttach(fragment, context);
            }
        }
    }

    public void notifyFragmentOnCreate(BaseFragment fragment, @Nullable Bundle savedInstanceState) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnCreate(fragment, savedInstanceState);
            }
        }
    }

    /**
     * BaseFragment calls this before super.onCreateView, so listeners run before the fragment's
     * view exists, and they cannot supply a view because the callback returns void.
     */
    public void notifyFragmentOnCreateView(BaseFragment fragment, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnCreateView(fragment, inflater, container, savedInstanceState);
            }
        }
    }

    /**
     * Reached from BaseFragment.onViewCreated after the fragment has already marked itself visible
     * and called onVisibleStateChanged.
     */
    public void notifyFragmentOnViewCreated(BaseFragment fragment, View view, @Nullable Bundle savedInstanceState) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnViewCreated(fragment, view, savedInstanceState);
            }
        }
    }

    public void notifyFragmentOnActivityCreated(BaseFragment fragment, @Nullable Bundle savedInstanceState) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnActivityCreated(fragment, savedInstanceState);
            }
        }
    }

    public void notifyFragmentOnStart(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnStart(fragment);
            }
        }
    }

    public void notifyFragmentOnResume(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnResume(fragment);
            }
        }
    }

    public void notifyFragmentOnPause(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnPause(fragment);
            }
        }
    }

    public void notifyFragmentOnStop(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnStop(fragment);
            }
        }
    }

    public void notifyFragmentOnDestroyView(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnDestroyView(fragment);
            }
        }
    }

    public void notifyFragmentOnDestroy(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnDestroy(fragment);
            }
        }
    }

    public void notifyFragmentOnDetach(BaseFragment fragment) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnDetach(fragment);
            }
        }
    }

    public void notifyFragmentOnActivityResult(BaseFragment fragment, int requestCode, int resultCode, Intent data) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnActivityResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Forwards the flag exactly as given. It has no effect on the fragment's own fragmentVisible
     * state, which only onViewCreated and onHiddenChanged change.
     */
    public void notifyFragmentSetUserVisibleHint(BaseFragment fragment, boolean isVisibleToUser) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentSetUserVisibleHint(fragment, isVisibleToUser);
            }
        }
    }

    /**
     * hidden is the raw flag, and BaseFragment has already stored its inverse as fragmentVisible
     * before this runs.
     */
    public void notifyFragmentOnHiddenChanged(BaseFragment fragment, boolean hidden) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnHiddenChanged(fragment, hidden);
            }
        }
    }

    /**
     * Reached from BaseFragment.sendEvent, and the event passes through the same filterFragment
     * gate as the lifecycle steps.
     */
    public void notifyFragmentOnEvent(BaseFragment fragment, IEvent event) {
        for (IFragmentLifecycleCallback callback : fragmentLifecycleCallbacks) {
            if (callback.filterFragment(fragment)) {
                callback.fragmentOnEvent(fragment, event);
            }
        }
    }
    //endregion Fragment生命周期回调

    //region 服务管理
    protected void addService(int type, Object service) {
        // SparseArray.put replaces any service already stored under the same type. The method is
        // protected, so only subclasses can fill the registry.
        services.put(type, service);
    }

    /**
     * Returns null when nothing is stored for type. The cast to T is unchecked, so asking for the
     * wrong type fails with ClassCastException where the caller uses the result, not here.
     */
    public <T> T getService(int type) {
        return (T) services.get(type);
    }

    //endregion 服务管理

    private void logNotify(String msg) {
    }

}
