/*
 * Routes headset button events to the shared player service and lets registered listeners claim
 * them first. Pause and next-chapter events always record a listening statistic; play events
 * record one only when not sent from a Service. The static listener list is walked in registration
 * order, and the first listener returning true consumes the event. Otherwise the helper pauses,
 * resumes or skips to the next chapter itself. It also reports whether a wired headset is plugged
 * in.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.ArrayList;
import java.util.List;

public class HeadsetHelper {

    /**
     * Static, so listeners stay registered until removed. Duplicates are not rejected and would be
     * asked more than once.
     */
    private static List<HeadsetListener> listeners = new ArrayList<>();

    /**
     * 是否插着耳机
     * 注意：蓝牙耳机会被判为未插！
     * @return true if headset plugged
     */
    public static boolean isHeadsetPlugged() {
        AudioManager audioManager = (AudioManager) HMApp.getApp()
            .getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager reports false.
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    /**
     * 耳机事件回调
     * @param context 用于判断是与Activity等界面交互时调用，还是与播放服务等后台服务交互被调用。
     * @param event 事件：1 播放，2 暂停，3 下一章
     */
    public static void onHeadsetEvent(Context context,
                                      int event) {
        PlayerService player = HMApp.getPlayer();
        // With no player or no context the event is dropped before any statistic is recorded.
        if (player == null || context == null) {
            return;
        }
        // The state is read once before the listeners run, so a listener that changes playback
        // without returning true is judged by the old state.
        int playState = player.getPlayState();
        // Event codes other than 1, 2 and 3 match no case and do nothing.
        switch (event) {
            case 2:
                //耳机暂停
                BookListenStatApi.onListenEvent26();
                if (ListUtils.isNotEmpty(listeners)) {
                    for (HeadsetListener l : listeners) {
                        if (l.onPauseRequest()) {
                            return;
                        }
                    }
                }
                // Only play state 4 leads to a pause; other states leave the player as is.
                if (playState == 4) {
                    Logging.d("HeadsetHelper", "耳机暂停");
                    player.pause();
                }
                break;

            case 1:
                //耳机播放
                if (!(context instanceof Service)) {
                    BookListenStatApi.onListenEvent26();
                }
                if (ListUtils.isNotEmpty(listeners)) {
                    for (HeadsetListener l : listeners) {
                        if (l.onPlayRequest()) {
                            return;
                        }
                    }
                }
                // Only play state 5 is resumed.
                if (playState == 5) {
                    Logging.d("HeadsetHelper", "耳机播放");
                    player.resume();
                }
                break;

            case 3:
                //耳机下一章
                BookListenStatApi.onListenEvent27();
                if (ListUtils.isNotEmpty(listeners)) {
                    for (HeadsetListener l : listeners) {
                        if (l.onNextRequest()) {
                            return;
                        }
                    }
                }
                Logging.d("HeadsetHelper", "耳机下一章");
                // The next chapter is requested whatever the play state.
                player.playNextChapter();
                break;
        }
    }

    public static void addListener(HeadsetListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(HeadsetListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface HeadsetListener {
        boolean onPauseRequest();

        boolean onPlayRequest();

        boolean onNextRequest();
    }
}
