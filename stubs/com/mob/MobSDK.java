// Stand-in for the MobSDK (Mob, not served): its start-up; the ShareSDK stand-in needs none.
package com.mob;

import android.content.Context;

public class MobSDK {

    /**
     * Empty in this stub, unlike the real MobSDK, which initializes itself here.
     */
    public static void init(Context context) {
    }
}
