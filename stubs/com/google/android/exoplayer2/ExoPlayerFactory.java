// Stand-in for the ExoPlayer r2.4 API (the served ExoPlayer versions lack it): only the members
// that com.iflytek.lab.player.impl.ExoAudioPlayer calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // The track selector is ignored here, while ExoPlayer's factory gives it to the player.
        return new SimpleExoPlayer(context);
    }
}
