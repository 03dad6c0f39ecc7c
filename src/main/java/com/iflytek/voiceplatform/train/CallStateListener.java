/*
 * Turns telephony call-state changes into CallStateCallback calls on the owning PhoneStateMonitor,
 * reporting only real transitions. The previous state lives in the monitor's lastState field,
 * which this listener reads and then updates after each change. The callback is read from the
 * monitor on every event and skipped when it is null.
 */
package com.iflytek.voiceplatform.train;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.iflytek.ys.core.util.log.Logging;

class CallStateListener extends PhoneStateListener {

    final PhoneStateMonitor monitor;

    CallStateListener(PhoneStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        String phoneNum = incomingNumber;
        Logging.d(TAG, "onCallStateChanged() state= " + state
                + " incomingNumber= " + phoneNum
                + " mLastState = " + monitor.lastState
        );
        // Repeated reports of the same state are dropped, and since lastState starts at IDLE an
        // initial IDLE report produces no onIdle. Example: IDLE, RINGING, RINGING, OFFHOOK, IDLE
        // gives onRinging, onOffhook, onIdle.
        if (monitor.lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 空闲状态
                Logging.d(TAG, "CALL_STATE_IDLE");
                if (monitor.callStateCallback != null) {
                    monitor.callStateCallback.onIdle(phoneNum);
                }

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 响铃状态
                Logging.d(TAG, "CALL_STATE_RINGING");
                if (monitor.callStateCallback != null) {
                    monitor.callStateCallback.onRinging(phoneNum);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 通话状态（摘机未通话状态）
                Logging.d(TAG, "CALL_STATE_OFFHOOK");
                if (monitor.callStateCallback != null) {
                    monitor.callStateCallback.onOffhook(phoneNum);
                }
                break;
        }
        // Updated even for state values outside the three cases, so the next known state counts as
        // a change.
        monitor.lastState = state;

    }

    private final static String TAG = "PhoneStateMonitor";
}
