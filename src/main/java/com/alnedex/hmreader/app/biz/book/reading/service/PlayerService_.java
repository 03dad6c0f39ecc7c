/*
 * Extends PlayerService so that an outgoing call or audio becoming noisy triggers pauseOnCall for
 * as long as the service lives.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class PlayerService_ extends PlayerService {

    private final IntentFilter intentFilter = new IntentFilter();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseOnCall();
        }
    };

    private void registerPhoneListener() {
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
    }

    @Override
    public void onCreate() {
        // The filter actions must be added before the registerReceiver call below, which
        // subscribes to whatever actions the filter holds at that moment.
        registerPhoneListener();
        super.onCreate();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
