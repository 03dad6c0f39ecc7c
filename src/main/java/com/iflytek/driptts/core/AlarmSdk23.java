/*
 * Schedules an exact alarm with setExactAndAllowWhileIdle, available from Marshmallow on, so the
 * alarm can fire while the device is in idle mode.
 */
package com.iflytek.driptts.core;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

import com.iflytek.ys.core.util.log.Logging;

@TargetApi(Build.VERSION_CODES.M)
final class AlarmSdk23 {
    public static void setAlarm(AlarmManager alarmManager,int type, long triggerAtMillis, PendingIntent pendingIntent){
        // A null manager or intent ends the call without scheduling anything.
        if (alarmManager == null || pendingIntent == null) {
            return;
        }
        Logging.d("AlarmSdk23","isAlarmClockMethodExist");
        //由于before M版本没有该方法，导致用旧版本编译出现错误
        alarmManager.setExactAndAllowWhileIdle(type,triggerAtMillis,pendingIntent);
    }
}
