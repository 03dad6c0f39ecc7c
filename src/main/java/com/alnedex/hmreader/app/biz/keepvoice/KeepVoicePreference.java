/*
 * Gives the voice module its own named preference store through AbstractSharedPreference, held as
 * one lazily created shared instance.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;

public class KeepVoicePreference extends AbstractSharedPreference {

    public static KeepVoicePreference instance;
    private KeepVoicePreference() {

    }

    /**
     * Creates the instance on the first call, checking for null again under the class lock before
     * constructing it; later calls return the stored one.
     */
    public static ISharedPreference getInstance() {
        if (instance == null) {
            synchronized (KeepVoicePreference.class) {
                if (instance == null) {
                    instance = new KeepVoicePreference();
                }
            }
        }
        return instance;
    }

    @Override
    protected String sharedPreferenceName() {
        return "biz.keepvoice";
    }

    @Override
    protected String logTag() {
        return "KEEP_VOICE";
    }
}
