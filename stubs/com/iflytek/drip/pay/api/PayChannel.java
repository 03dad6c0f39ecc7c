// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.pay.api;

import android.app.Activity;

import com.iflytek.drip.entities.Charge;

public interface PayChannel {

    void init(Activity activity, Charge charge);

    String getPayId();

    void pay();
}
