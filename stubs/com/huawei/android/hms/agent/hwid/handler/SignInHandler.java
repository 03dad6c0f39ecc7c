// Stand-in for Huawei HMSAgent (not served): the sign-in result callback.
package com.huawei.android.hms.agent.hwid.handler;

public interface SignInHandler {

    void onResult(int retCode, Object result);
}
