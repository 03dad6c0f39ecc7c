package com.iflytek.statssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the Logger's broadcasts to the app: a new uid, and the end of the Logger's start. */
final class LogEventReceiver extends BroadcastReceiver {

    private final LoggerImpl logger;

    LogEventReceiver(LoggerImpl logger) {
        this.logger = logger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the app gives its data interface are dropped, not queued.
        if (logger.dataInterface == null || intent == null) {
            return;
        }
        if ("ACTION_GET_UID_COLUMN_VALUE".equals(intent.getAction())) {
            logger.dataInterface.onUid(intent.getStringExtra("uid"));
        } else if ("ACTION_LOGGER_INIT_COMPLETED".equals(intent.getAction())) {
            logger.dataInterface.onLoggerInitCompleted();
        }
    }
}
