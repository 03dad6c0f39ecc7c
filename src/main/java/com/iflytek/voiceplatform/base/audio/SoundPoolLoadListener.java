/*
 * Starts playback when SoundPool reports that a sample has loaded. Under the player's lock it maps
 * the sample back to its resource, plays it, and then either records the stream id or reports
 * failure to the player's listener.
 */
package com.iflytek.voiceplatform.base.audio;

import android.media.SoundPool;

import com.iflytek.ys.core.util.log.Logging;

// 资源加载完成后开始播放
class SoundPoolLoadListener implements
        SoundPool.OnLoadCompleteListener {

    private static final String TAG = "IflySoundPool";

    final SoundPoolPlayer player;

    SoundPoolLoadListener(SoundPoolPlayer player) {
        this.player = player;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Logging.d(TAG, "onLoadComplete sampleId = " + sampleId + " status = "
                + status);
        synchronized (this.player.lock) {
            // The lookup searches values, not keys. A resource stopped before its load completed
            // has no entry, so its late callback is ignored.
            int index = this.player.streamIds.indexOfValue(sampleId);

            if (index >= 0) {
                int resId = this.player.streamIds.keyAt(index);

                // The player's priority field is passed as the loop argument; status is not
                // checked, so a failed play shows up as stream id 0.
                int streamId = soundPool.play(sampleId, 1, 1, 1, this.player.priority,
                        1); // 启动播放
                if (streamId != 0) {
                    this.player.playIds.put(resId, streamId);
                    if (this.player.listener != null) {
                        this.player.listener.onFocusChanged(resId);
                    }
                } else {
                    if (this.player.listener != null) {
                        this.player.listener.onFocusChangedWithArg(resId, 32773);
                    }
                }
            }
        }
    }
}
