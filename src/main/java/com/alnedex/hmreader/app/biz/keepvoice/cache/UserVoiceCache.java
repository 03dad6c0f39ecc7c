/*
 * Holds one shared HMUserVoice list in a static field; both accessors lock on the HMUserVoice
 * class object, so a list set on one thread is seen by later reads on another.
 */
package com.alnedex.hmreader.app.biz.keepvoice.cache;

import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

public class UserVoiceCache {

    private static List<HMUserVoice> cachedUserVoices;

    public static List<HMUserVoice> getCachedUserVoices() {
        synchronized (HMUserVoice.class) {
            return cachedUserVoices;
        }
    }

    public static void setCachedUserVoices(List<HMUserVoice> userVoices) {
        synchronized (HMUserVoice.class) {
            cachedUserVoices = userVoices;
        }
    }
}
