/*
 * Schedules an exact alarm with AlarmManager.setExact, which exists from KitKat on.
 */
package com.iflytek.driptts.core;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class AlarmSdk19 {
    public static void setAlarm(AlarmManager alarmManager,int type, long triggerAtMillis, PendingIntent pendingIntent){
        // A null manager or intent turns the call into a silent no-op.
        if (alarmManager == null || pendingIntent == null) {
            return;
        }
        alarmManager.setExact(type,triggerAtMillis,pendingIntent);
    }
}
