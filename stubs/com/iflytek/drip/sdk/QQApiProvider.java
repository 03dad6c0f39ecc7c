// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.sdk;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

/** Sends nothing: no payment app is reachable. */
public final class QQApiProvider {

    private static final QQApiProvider INSTANCE = new QQApiProvider();

    private QQApiProvider() {
    }

    public static QQApiProvider getInstance(Context context) {
        return INSTANCE;
    }

    public boolean execApi(PayApi api) {
        return false;
    }
}
