/*
 * Forwards each ACTION_BATTERY_CHANGED broadcast to the observer given to register, through one
 * receiver held in the receiver field. The field is non-null exactly while a registration is
 * active, and unregister is the only way it is cleared.
 */
package com.alnedex.hmreader.app.biz.book.reading.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the system's battery broadcasts to one observer while registered.
 */
public class BatteryMonitor {

    public interface BatteryObserver {
        void onBatteryChanged(Intent intent);
    }

    private final Context context;
    private BroadcastReceiver receiver;

    public BatteryMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(final BatteryObserver observer) {
        // A second register first drops the earlier receiver, so only the newest observer is ever
        // notified.
        unregister();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                observer.onBatteryChanged(intent);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a repeated unregister a no-op rather than a second
            // unregisterReceiver call, which Android rejects with IllegalArgumentException.
            receiver = null;
        }
    }
}
