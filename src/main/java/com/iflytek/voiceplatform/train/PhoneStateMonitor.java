/*
 * Watches the device call state and forwards transitions to a settable CallStateCallback. The
 * constructor registers a CallStateListener for LISTEN_CALL_STATE right away, and that listener
 * reads callStateCallback and reads and writes lastState directly.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 监听系统通话状态
 */

public final class PhoneStateMonitor {

    private final static String TAG = "PhoneStateMonitor";

    private final Context context;

    private TelephonyManager telephonyManager;

    public PhoneStateMonitor(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        CallStateListener callStateListener = new CallStateListener(this);
        int events = PhoneStateListener.LISTEN_CALL_STATE;
        telephonyManager.listen(callStateListener, events);
    }

    CallStateCallback callStateCallback;
    int lastState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * After release, events still reaching the listener find a null callback and are not
     * forwarded.
     */
    public void release() {
        callStateCallback = null;
        telephonyManager = null;
    }

    public void setCallStateCallback(CallStateCallback callStateCallback) {
        this.callStateCallback = callStateCallback;
    }
}
