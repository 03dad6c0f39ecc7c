/*
 * Wraps one SharedPreferences file and saves each put at once, either synchronously or in the
 * background as chosen at construction.
 */
package com.iflytek.mobileapm.agent.utils.pref;

import android.content.SharedPreferences;

/** A named preference file of the agent. */
public final class PrefStore {

    private final SharedPreferences preferences;
    private final boolean commit;

    PrefStore(SharedPreferences preferences, boolean commit) {
        this.preferences = preferences;
        this.commit = commit;
    }

    private void save(SharedPreferences.Editor editor) {
        // commit blocks until the write is on disk, while apply updates memory at once and writes
        // later.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void put(String key, String value) {
        save(preferences.edit().putString(key, value));
    }

    public void putLong(String key, long value) {
        save(preferences.edit().putLong(key, value));
    }

    public long getLong(String key) {
        // A key that was never stored reads as 0.
        return preferences.getLong(key, 0L);
    }
}
