/*
 * Turns media-button broadcasts into HeadsetHelper event codes, using the key and the current
 * PlayerService state.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.HeadsetHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class HeadsetControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) {
            return;
        }
        // Only key-up is handled, so one button press, which delivers a down and an up event,
        // triggers a single action.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        PlayerService player = HMApp.getPlayer();
        if (null == player) {
            return;
        }

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                int playState = player.getPlayState();
                // Play, pause, play/pause and hook keys share one branch driven by the player
                // state, not the key: state 5 sends code 1, state 4 sends code 2, any other state
                // does nothing. Next sends code 3 whatever the state.
                switch (playState) {
                    case 5:
                        HeadsetHelper.onHeadsetEvent(context, 1);
                        break;
                    case 4:
                        HeadsetHelper.onHeadsetEvent(context, 2);
                        break;
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                HeadsetHelper.onHeadsetEvent(context, 3);
                break;
            default:
                break;
        }
    }
}
