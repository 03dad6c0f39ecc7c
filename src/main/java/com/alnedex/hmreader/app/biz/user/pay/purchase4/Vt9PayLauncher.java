/*
 * Wraps MiguPayApi so a MiguPayUrlCallback hears each stage of fetching a pay link: start, success
 * with the parsed MiguPayUrlInfo, failure, and end. Every forward checks the callback for null, so
 * a launcher built with null still sends the request but reports nothing.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase4;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.user.pay.callback.MiguPayUrlCallback;
import com.alnedex.hmreader.app.biz.user.domain.MiguPayUrlInfo;

/**
 * 咪咕支付：请求支付链接并回调结果
 */
public class Vt9PayLauncher {

    private MiguPayUrlCallback callback;
    private MiguPayApi api;

    public Vt9PayLauncher(MiguPayUrlCallback callback) {
        this.callback = callback;
        this.api = new MiguPayApi();
    }

    public void requestMiguPayUrl() {
        api.requestMiguPayUrl(new ActionCallback<MiguPayUrlInfo>() {
            @Override
            public void onResponse(MiguPayUrlInfo response) {
                handleInfo((MiguPayUrlInfo) response);
            }

            @Override
            public void onStart() {
                // super.onStart runs first, then the listener is told that the request has
                // started.
                super.onStart();
                if (callback != null) {
                    callback.onMigupayUrlStart();
                }
            }

            public void handleInfo(MiguPayUrlInfo response) {
                if (callback != null) {
                    callback.onMigupayUrlSuccess(response);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // The failure message is logged at debug level before the listener is told.
                Logging.d("MineAccountActivity", e.getMessage());

                if (callback != null) {
                    callback.onMigupayUrlFailed(e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onMigupayUrlEnd();
                }
            }
        });
    }
}
