package com.iflytek.statssdk.interfaces;

import android.content.Context;

/** The app's stats settings, given when the Logger starts. */
public interface ILogConfig {

    /**
     * The app sets its values on the given configuration.
     */
    void initConfig(Context context, ILogConfiguration configuration);
}
