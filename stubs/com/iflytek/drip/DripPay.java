// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip;

import android.app.Activity;
import android.content.Context;

import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.listener.IPayListener;

/**
 * No payment is ever made: every payment ends with onError, unless a test has called
 * {@link #setPaidForTest(boolean)}.
 */
public final class DripPay {

    private static DripPayConfig config;
    private static boolean paidForTest;

    private DripPay() {
    }

    public static void initialize(Context context, DripPayConfig payConfig) throws DripPayException {
        if (context == null || payConfig == null) {
            throw new DripPayException("context and config are required");
        }
        config = payConfig;
    }

    public static DripPayConfig getConfig() {
        return config;
    }

    /** For tests only: makes the following payments succeed. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void createPayment(Activity activity, Charge charge, IPayListener listener) throws DripPayException {
        if (config == null) {
            throw new DripPayException("DripPay is not initialized");
        }
        if (paidForTest) {
            listener.onSuccess(charge);
        } else {
            listener.onError(charge, "-1", "payment service unavailable");
        }
    }

    public static boolean isSupportWXPay(Context context) {
        return false;
    }
}
