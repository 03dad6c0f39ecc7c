/*
 * Coordinates device binding for one user: it answers from preferences when the user is already
 * marked bound, throttles user-triggered attempts, retries failures and records the outcome.
 * bind() posts a message to BindHandler, whose thread calls handleBinding, which sends a
 * PushBindRequest; results return through mPushRequestListener, which stores the bound flag,
 * schedules retry() or reports to the caller's ResponseListener. The bound flag and the last send
 * time live in SettingsStore under keys built from the user's id, and the sweeps below keep only
 * the current user's keys. The handler thread is quit after a final outcome and recreated on the
 * next request.
 */
package com.iflytek.dripdevicebinding.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.dripdevicebinding.a.Logger2;
import com.iflytek.dripdevicebinding.a.SettingsStore;
import com.iflytek.dripdevicebinding.pb.nano.PushBindResponseProto;
import com.iflytek.dripdevicebinding.response.ResponseListener;

import java.util.Map;
import java.util.Set;

public class BindManager {
    ResponseListener mResponseListener;
    private Context mContext;
    private PushBindRequest mPushBindRequest;
    /**
     * Synthetic reply handed to the caller when preferences already mark the user bound, so no
     * request is made; its code equals PushBindRequest.ALREADY_BOUND_CODE.
     */
    private PushBindResponseProto.PushBindResponse mBindedResponse;
    /**
     * Retries used in the current failure run; it returns to 0 after any response or after the
     * final failure is reported, and retry() schedules one only while it is below mRetryMaxCnt.
     */
    int mCurrentRetryCnt = 0;
    int mRetryMaxCnt = 5;
    BindHandler mBindHandler;
    /**
     * Minimum gap of 80000 ms between user-triggered sends; mRetryDelay is the 5000 ms wait before
     * each retry.
     */
    private long mMinRetryInterval = 80 * 1000;
    private long mRetryDelay = 5 * 1000;
    /**
     * Key prefixes; the constructor appends the user id, e.g. userId "u1" gives "binded_state:u1"
     * and "last_time_binded:u1".
     */
    private final String LAST_TIME_BINDED = "last_time_binded:";
    private final String BIND_STATE = "binded_state:";
    public final String BINDED_CODE = "100003";
    public final String BINDE_DESCRIPTION = "终端已绑定";

    String mUserBindState;
    private String mUserLastBindTime;
    private static final String TAG = "BindManager";

    public BindManager setResponseListener(ResponseListener responseListener) {
        this.mResponseListener = responseListener;
        return this;
    }

    public BindManager setDebugable(boolean isDebug) {
        Logger2.setEnabled(isDebug);
        return this;
    }

    /**
     * PushBindRequest throws IllegalArgumentException when url, platform id, platform device id or
     * businessParams is missing, so businessParams is known to be non-null when its userId is read
     * below. A null userId still produces keys such as "binded_state:null".
     */
    public BindManager(Context context, String url, PlatFormID platFormId, String platFormDeviceId, BusinessParams businessParams) {
        this.mContext = context;
        mBindedResponse = new PushBindResponseProto.PushBindResponse();
        mBindedResponse.retCode = BINDED_CODE;
        mBindedResponse.retDesc = BINDE_DESCRIPTION;
        mPushBindRequest = new PushBindRequest(mContext, url, platFormId, platFormDeviceId, businessParams);
        mPushBindRequest.setResponseListener(mPushRequestListener);
        mBindHandler = new BindHandler(this);
        mUserBindState = BIND_STATE + businessParams.userId;
        mUserLastBindTime = LAST_TIME_BINDED + businessParams.userId;
        SettingsStore.init(mContext);
        Logger2.debug(TAG, "BindManager created");
    }

    /**
     * Answers at once from the stored flag; otherwise posts an immediate user-triggered bind,
     * which requestBindingDelay drops if one is already queued.
     */
    public void bind() {
        if (SettingsStore.getBoolean(mUserBindState)) {
            if (mResponseListener != null) {
                mResponseListener.onResponse(mBindedResponse);
            }
            Logger2.debug(TAG, "Device already binded");
        } else {
            requestBindingDelay(0);
        }
    }

    /**
     * Runs on the handler thread; isUserTouch is true for MSG_DEVICE_BIND and false for retries,
     * and only user-triggered calls are throttled.
     */
    void handleBinding(boolean isUserTouch) {
        if (SettingsStore.getBoolean(mUserBindState)) {
            if (mResponseListener != null) {
                mResponseListener.onResponse(mBindedResponse);
                Logger2.debug(TAG, "Device already binded");
            }
        } else {
            long lastTime = SettingsStore.getLong(mUserLastBindTime);
            // Example: a last send 30 s ago gives 30000 < 80000, so the attempt is pushed back by
            // 80 to 84 s instead of sending; Math.abs makes a stored time in the future count as
            // recent too.
            if (isUserTouch && Math.abs(System.currentTimeMillis() - lastTime) < mMinRetryInterval) {
                requestBindingDelay(getRandomDelay());
            } else {
                mPushBindRequest.sendBindRequest();
                // 清除所有已记录的绑定时间，只保留当前用户的最新记录
                SharedPreferences sp = SettingsStore.getPreferences();
                if (sp != null) {
                    Map<String, ?> map = sp.getAll();
                    if (map != null) {
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            if (key != null && key.startsWith(LAST_TIME_BINDED)) {
                                sp.edit().remove(key).apply();
                            }
                        }
                    }
                }
                // Written after the sweep above, which also deleted this user's key; in the
                // reverse order the fresh time would be removed.
                SettingsStore.setLong(mUserLastBindTime, System.currentTimeMillis());

                Logger2.debug(TAG, "handleBinding | send bind request ");
            }
        }
    }

    /**
     * Keeps at most one retry pending, 5 s ahead; if one is already queued this call returns
     * without raising the count.
     */
    void retry() {
        if (SettingsStore.getBoolean(mUserBindState)) {
            if (mResponseListener != null) {
                mResponseListener.onResponse(mBindedResponse);
                Logger2.debug(TAG, "Device already binded");
            }
        }
        if (mBindHandler.hasMessages(BindHandler.MSG_DEVICE_BIND_RETRY)) {
            Logger2.debug(TAG, "BindHandler has Retry message, return");
            return;
        }
        if (mCurrentRetryCnt < mRetryMaxCnt) {
            mCurrentRetryCnt++;
            mBindHandler.sendEmptyMessageDelayed(BindHandler.MSG_DEVICE_BIND_RETRY, mRetryDelay);
            Logger2.debug(TAG, "requestBindingDelay, trigger the " + mCurrentRetryCnt + " time retry, delay millis: " + mRetryDelay);
        } else {
            mResponseListener.onErrorResponse(new ApiException());
        }
    }

    /**
     * Turns raw request results into stored state, retries and callbacks to the caller.
     */
    private ResponseListener mPushRequestListener = new ResponseListener() {
        @Override
        public void onResponse(PushBindResponseProto.PushBindResponse response) {
            // Both the success code and the already-bound code mark the user bound; a null
            // response or any other code is still passed to the caller but stores nothing.
            if (response != null && (PushBindRequest.SUCCESS_CODE.equals(response.retCode) || PushBindRequest.ALREADY_BOUND_CODE.equals(response.retCode))) {
                SharedPreferences sp = SettingsStore.getPreferences();
                if (sp != null) {
                    Map<String, ?> map = sp.getAll();
                    if (map != null) {
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            // Clearing every user's bound flag before setting the current one
                            // leaves at most one user marked bound.
                            if (key != null && key.startsWith(BIND_STATE)) {
                                sp.edit().remove(key).apply();
                            }
                        }
                    }
                }
                SettingsStore.setBoolean(mUserBindState, true);
            }

            if (mResponseListener != null) {
                mResponseListener.onResponse(response);
            }

            // Any response ends the retry run and the handler thread; requestBindingDelay starts a
            // fresh thread on the next bind.
            mCurrentRetryCnt = 0;
            if (mBindHandler != null) {
                mBindHandler.quitHandlerThread();
            }
            if (response != null) {
                Logger2.debug(TAG, "Binding OnResponse. retCode: " + response.retCode + "   rectDesc:" + response.retDesc);
            } else {
                Logger2.debug(TAG, "API request success,while PushBindResponse is null");
            }
        }

        @Override
        public void onErrorResponse(ApiException exception) {
            // Trace with the default max of 5: failures at counts 0 to 4 each call retry, raising
            // the count to 5; the next failure reports to the caller and resets the count.
            if (mCurrentRetryCnt < mRetryMaxCnt) {
                Logger2.debug(TAG, "Binding onErrorResponse | retry. ErrorType is :" + exception.getErrorType());
                retry();
            } else {
                if (mResponseListener != null) {
                    mResponseListener.onErrorResponse(exception);
                }

                mCurrentRetryCnt = 0;
                Logger2.debug(TAG, "Binding onErrorResponse | failure. ErrorType is : " + exception.getErrorType());
                if (mBindHandler != null) {
                    // The thread is kept alive when a user-triggered bind is already queued, so
                    // that request still runs.
                    if (!mBindHandler.hasMessages(BindHandler.MSG_DEVICE_BIND)) {
                        mBindHandler.quitHandlerThread();
                        Logger2.debug(TAG, "HandlerThread ended");
                    }
                }
            }
        }
    };

    /**
     * A quit HandlerThread cannot restart, so a new BindHandler with its own thread takes over.
     * Only one bind message waits at a time; a second request while one is queued is dropped and
     * the first keeps its delay.
     */
    private void requestBindingDelay(long msdDelay) {
        if (mBindHandler != null) {
            if (!mBindHandler.isHandlerThreadAlive()) {
                mBindHandler = new BindHandler(BindManager.this);
            }

            if (mBindHandler.hasMessages(BindHandler.MSG_DEVICE_BIND)) {
                Logger2.debug(TAG, "BindHandler has Bind message, return");
            } else {
                mBindHandler.sendEmptyMessageDelayed(BindHandler.MSG_DEVICE_BIND, msdDelay);
                Logger2.debug(TAG, "requestBindingDelay | delay = " + msdDelay);
            }
        }
    }

    /**
     * Returns 80000 ms plus up to 4000 ms of jitter, e.g. Math.random() of 0.25 gives 81000 ms.
     */
    private long getRandomDelay() {
        return (long) (mMinRetryInterval + Math.random() * 4 * 1000);
    }
}
