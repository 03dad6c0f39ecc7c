/*
 * A single shared instance of the preference store named debug, with key names for the selected
 * server and channel.
 */
package com.iflytek.lab;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;

public class DebugSharedPreference extends AbstractSharedPreference {

    @Override
    protected String sharedPreferenceName() {
        return "debug";
    }

    private static DebugSharedPreference instance;
    private DebugSharedPreference() {

    }

    /**
     * The instance is built on first use. The second null check under the class lock stops a
     * thread that waited on the lock from creating another one.
     */
    public static DebugSharedPreference getInstance() {
        if (instance == null) {
            synchronized (DebugSharedPreference.class) {
                if (instance == null) {
                    instance = new DebugSharedPreference();
                }
            }
        }
        return instance;
    }

    public interface Key extends ISharedPreference.IKey {
        String KEY_SELECT_SERVER = "select_server";
        String KEY_SELECT_CHANNEL = "select_channel";
    }
}
