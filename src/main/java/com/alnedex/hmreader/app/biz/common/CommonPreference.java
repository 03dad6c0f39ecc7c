/*
 * Holds one process-wide preference store backed by the shared preference file named "common".
 * getCommonPreference creates it under a class lock on first use and returns that same instance
 * afterwards. The private constructor stops other code from creating more instances.
 */
package com.alnedex.hmreader.app.biz.common;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;

public class CommonPreference extends AbstractSharedPreference {

    public static CommonPreference instance;

    private CommonPreference () {
    }

    public static ISharedPreference getCommonPreference() {
        if (instance == null) {
            synchronized (CommonPreference.class) {
                if (instance == null) {
                    instance = new CommonPreference();
                }
            }
        }
        return instance;
    }

    @Override
    protected String sharedPreferenceName() {
        return "common";
    }

}
