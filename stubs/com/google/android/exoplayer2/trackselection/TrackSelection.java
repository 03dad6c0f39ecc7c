// Stand-in for the ExoPlayer r2.4 API (the served ExoPlayer versions lack it): only the members
// that com.iflytek.lab.player.impl.ExoAudioPlayer calls.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
