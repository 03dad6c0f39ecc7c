package com.iflytek.mobileapm.agent.utils.pref;

import android.content.Context;

public final class PrefStoreFactory {

    private PrefStoreFactory() {
    }

    /** commit: write at once rather than in the background. */
    public static PrefStore getStore(Context context, String name, boolean commit) {
        // Private to this app, under the given file name.
        return new PrefStore(context.getSharedPreferences(name, Context.MODE_PRIVATE), commit);
    }
}
