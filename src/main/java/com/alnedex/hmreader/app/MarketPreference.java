/*
 * Supplies one lazily created preference store named "market", handing that name and a log tag to
 * the AbstractSharedPreference base class.
 */
package com.alnedex.hmreader.app;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;

public class MarketPreference extends AbstractSharedPreference {

    public static MarketPreference instance;

    public static ISharedPreference getInstance() {
        // The second null check, made under the class lock, keeps two racing first callers from
        // each creating an instance.
        if (instance == null) {
            synchronized (MarketPreference.class) {
                if (instance == null) {
                    instance = new MarketPreference();
                }
            }
        }
        return instance;
    }

    @Override
    protected String sharedPreferenceName() {
        return "market";
    }

    @Override
    protected String logTag() {
        return "MarketSharedPreference";
    }

}
