// Stand-in for the ExoPlayer r2.4 API (the served ExoPlayer versions lack it): only the members
// that com.iflytek.lab.player.impl.ExoAudioPlayer calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    /** The application name with the Android release, as an HTTP user agent. */
    public static String getUserAgent(Context context, String applicationName) {
        // Omits app and ExoPlayerLib versions.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
