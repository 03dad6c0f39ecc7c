/*
 * Names one settings store: init creates it through IflySetting, and getSettings returns the
 * instance held under that same name.
 */
package com.iflytek.ys.common.speech.utils;

import android.content.Context;

import com.iflytek.ys.core.settings.ISettings;
import com.iflytek.ys.core.settings.IflySetting;

public final class TtsSettings {
    public static final String SETTINGS_NAME  =   "TTS_SETTING";

    public static synchronized void init(Context context) {
        IflySetting.createInstance(context, SETTINGS_NAME);
    }

    public static ISettings getSettings() {
        return IflySetting.getInstance(SETTINGS_NAME);
    }
}
