/*
 * Receives call state changes, each with the phone number the telephony listener reported.
 */
package com.iflytek.voiceplatform.train;

public interface CallStateCallback {
    void onOffhook(String phoneNumber);

    void onRinging(String phoneNumber);

    void onIdle(String phoneNumber);
}
