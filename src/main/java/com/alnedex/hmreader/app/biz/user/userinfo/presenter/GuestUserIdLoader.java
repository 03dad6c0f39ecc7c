/*
 * Requests a guest user ID from the server for a phone string, retries failed requests after a
 * delay, and reports the outcome to an optional listener on the UI thread. loadGuestUserId builds
 * a GET request with the phone string and the device IMEI and enqueues it. Its callback treats a
 * blank ID as a failure, and each failure calls loadGuestUserId again until the instance's retry
 * counter runs out.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.UserIdParser;
import com.alnedex.hmreader.app.biz.user.userinfo.view.StringResultListener;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

public class GuestUserIdLoader {

    private final StringResultListener listener;

    /**
     * Counts retries across all loadGuestUserId calls on this instance. It is only ever
     * incremented, so an instance makes at most five retries in its lifetime.
     */
    private int retryCount = 0;

    public GuestUserIdLoader(StringResultListener listener) {
        this.listener = listener;
    }

    public GuestUserIdLoader() {
        this(null);
    }

    /**
     * Both notify methods post to the UI thread and check the listener there, so a loader built
     * with the no-argument constructor sends requests but reports nothing.
     */
    private void notifyGuestIdLoaded(final String userId) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(userId);
                }
            }
        });
    }

    private void notifyGuestIdFailed(final IflyException e) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    public CallHandler loadGuestUserId(final String phoneString) {
        Logging.d("tracer", "请求UserID..." + retryCount);
        // A blank phone string fails at once, with no request and no retry, and the caller gets
        // null instead of a handler.
        if (StringUtils.isBlank(phoneString)) {
            notifyGuestIdFailed(new IflyException("-9999", "获取终端ID失败"));
            return null;
        }

        ActionCallback callback = new ActionCallback() {
            @Override
            public void onResponse(Object response) {
                String userId = (String) response;
                handleGuestId(userId);
            }

            // A blank ID from the parser goes through onFailure, so it is retried just like a
            // network error.
            void handleGuestId(String userId) {
                if (StringUtils.isBlank(userId)) {
                    onFailure(new IflyException("-9999", "获取游客UserID失败"));
                } else {
                    notifyGuestIdLoaded(userId);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // Trace: the first request fails with the counter at 0, which becomes 1, and a
                // retry runs 1000 ms later. The fifth retry leaves the counter at 5, so the sixth
                // failure reports its own exception. Each retry returns a new handler that is
                // discarded, so the handler given to the caller covers only the first request.
                if (retryCount < 5) {
                    retryCount++;
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            loadGuestUserId(phoneString);
                        }
                    }, 1000);
                } else {
                    notifyGuestIdFailed(e);
                }
            }
        };
        // A null IMEI becomes an empty string before it is added as a request parameter.
        String imei = IflyHelper.getIMEI(HMApp.getApp());
        if(imei == null) {
            imei = "";
        }
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getUserIdUrl())
                .setParser(UserIdParser.class)
                .addParam("phoneString", phoneString)
                .addParam("imei", imei)
                .setCallback(callback);
        Call call = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(call);
    }

}
