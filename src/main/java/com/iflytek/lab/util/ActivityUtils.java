/*
 * Static helpers for clearing an activity's fragments and for checking whether an activity is
 * destroyed.
 */
package com.iflytek.lab.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class ActivityUtils {

    /**
     * Removes every fragment in a single transaction. commitAllowingStateLoss lets this run after
     * state has been saved, and any Throwable is swallowed, so failures are silent.
     */
    public static void removeAllFragments(FragmentActivity activity) {
        try {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            List<Fragment> fragments = supportFragmentManager.getFragments();
            if (ListUtils.isEmpty(fragments)) return;

            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
        }
    }

    public static final boolean isDestroyed(Activity activity) {
        if (activity == null) return true;
        // Activity.isDestroyed exists from API 17. Below that level a non-null activity reports
        // false, and null always counts as destroyed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : false;
    }

}
