// Stand-in for Huawei HMSAgent (not served): the pay result callback.
package com.huawei.android.hms.agent.pay.handler;

public interface PayHandler {

    void onResult(int retCode, Object result);
}
