// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.sdk;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Sends nothing: no payment app is reachable. */
public final class WXApiProvider {

    private static final WXApiProvider INSTANCE = new WXApiProvider();

    private WXApiProvider() {
    }

    public static WXApiProvider getInstance(Context context) {
        return INSTANCE;
    }

    public boolean sendReq(BaseReq req) {
        return false;
    }
}
