// Stand-in for Huawei HMSAgent (HMS 2.x, not served): a plain stand-in with the members the app
// calls. There is no Huawei service here, so sign-in is always refused and pay always ends unpaid.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HMSAgent {

    /** Result code of a sign-in or pay that the stand-in refuses. */
    public static final int RESULT_REFUSED = -1;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        return true;
    }

    public static void destroy() {
    }

    public static final class Hwid {

        public static void signIn(boolean forceLogin, SignInHandler handler) {
            handler.onResult(RESULT_REFUSED, null);
        }
    }

    public static final class Pay {

        public static void pay(PayReq payReq, PayHandler handler) {
            handler.onResult(RESULT_REFUSED, null);
        }
    }
}
