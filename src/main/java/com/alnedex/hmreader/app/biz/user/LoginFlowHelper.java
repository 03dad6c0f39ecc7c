/*
 * Runs the account-loading step that the login screen calls after sign-in, and reports the outcome
 * through the screen's callback. When charging is supported, the balance is queried first. Only
 * after that succeeds is VIP status queried, and both results go into one Bundle under fixed keys.
 * Success is reported only after both requests have returned. A failure in either request reports
 * the error and ends the chain. When charging is not supported, no request is made: success is
 * posted on the UI thread with a null bundle, and startLogin returns a null handler.
 */
package com.alnedex.hmreader.app.biz.user;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2;
import com.alnedex.hmreader.app.biz.user.vip.listener.VipStatusListener;

public class LoginFlowHelper implements LoginActivity2.LoginTask {

    /**
     * Needs nothing from the intent, so this step does no setup.
     */
    @Override
    public void initWithIntent(LoginActivity2 activity, Intent intent) {

    }

    // Loads the balance first, then chains the VIP info request onto the same handler.
    private CallHandler loadAccountInfo(final LoginActivity2.LoginTaskCallback callback, final User user, final Bundle bundle) {
        // Created before the balance request so that the balance success callback can add the VIP
        // request's handle to it later. The caller then holds one handler that covers both
        // requests.
        final MultiCallHandler multiHandler = new MultiCallHandler();
        CallHandler currBalanceHandler = ModuleRegistry.getUserModule().
                queryBalanceInfo(user.getUserId(), new BalanceCallback() {
                    @Override
                    public void onSuccess(String libId, BalanceInfo balanceInfo) {
                        bundle.putSerializable("login.balance.info", balanceInfo);
                        // The VIP query starts only after the balance arrives, so the bundle
                        // already holds the balance entry when VIP status is added.
                        multiHandler.addCallHandler(loadVipInfo(callback, user, bundle));
                    }

                    @Override
                    public void onFailed(String s, IflyException e) {
                        // A balance failure ends the chain here, so VIP is never queried and
                        // onLoginTaskSuccess is not called.
                        callback.onLoginTaskError(e);
                    }
                });
        multiHandler.addCallHandler(currBalanceHandler);
        return multiHandler;
    }

    private CallHandler loadVipInfo(final LoginActivity2.LoginTaskCallback callback, final User user, final Bundle bundle) {
        CallHandler vipStatusHandler = ModuleRegistry.getUserModule().
                queryVIPInfo(user.getUserId(), new VipStatusListener() {
                    @Override
                    public void onStatus(VipStatus status) {
                        bundle.putSerializable("login.vip.info", status);
                        // This is the only success path when charging is supported, and at this
                        // point the bundle carries both the balance and VIP entries.
                        callback.onLoginTaskSuccess(bundle);
                    }

                    @Override
                    public void onError(IflyException exception) {
                        callback.onLoginTaskError(exception);
                    }
                });
        return vipStatusHandler;
    }

    @Override
    public CallHandler startLogin(LoginActivity2 activity, boolean success, final User user, final LoginActivity2.LoginTaskCallback callback) {
        CallHandler handler = null;
        if (AppConfigHelper.isChargeSupported()) {
            handler = loadAccountInfo(callback, user, new Bundle());
        } else {
            // Posting to the UI thread delivers success asynchronously, after startLogin has
            // already returned null. A null callback is checked only on this path.
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoginTaskSuccess((Bundle) null);
                    }
                }
            });
        }
        return handler;
    }
}
