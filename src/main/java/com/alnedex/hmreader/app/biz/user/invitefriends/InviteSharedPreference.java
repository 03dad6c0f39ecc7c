/*
 * Lazily created singleton preference store for the invite-friends feature, backed by the store
 * named in sharedPreferenceName; the count presenter keeps its last query time here.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;

public class InviteSharedPreference extends AbstractSharedPreference{

    public static InviteSharedPreference instance;

    private InviteSharedPreference() {
    }

    /**
     * Double-checked locking: only the first caller that finds instance null creates it.
     */
    public static ISharedPreference getInstance() {
        if (instance == null) {
            synchronized (InviteSharedPreference.class) {
                if (instance == null) {
                    instance = new InviteSharedPreference();
                }
            }
        }
        return instance;
    }

    @Override
    protected String sharedPreferenceName() {
        return "biz.user.invite";
    }
}
