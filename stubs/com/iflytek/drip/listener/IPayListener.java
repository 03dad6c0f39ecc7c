// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.listener;

import com.iflytek.drip.entities.Charge;

public interface IPayListener {

    void onSuccess(Charge charge);

    void onCancel(Charge charge);

    void onError(Charge charge, String errorCode, String errorMsg);
}
