/*
 * Holds one lazily created shared-preference store named "biz.user"; reading and writing come from
 * AbstractSharedPreference.
 */
package com.alnedex.hmreader.app.biz.user.userinfo;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;

public class UserPreference extends AbstractSharedPreference {

    private UserPreference() {
    }

    @Override
    protected String sharedPreferenceName() {
        return "biz.user";
    }

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static ISharedPreference getInstance() {
        if (instance == null) {
            synchronized (UserPreference.class) {
                if (instance == null) {
                    instance = new UserPreference();
                }
            }
        }
        return instance;
    }

    public static UserPreference instance;
}
