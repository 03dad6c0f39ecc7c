/*
 * A singleton that owns the install's uid. init loads the uid from LogSettings and broadcasts it
 * if there is one. When the uid is missing, hasUid and requestUid start an anonymous login through
 * RequestHelper. onAnonLoginResult hands a returned uid to saveUid, which persists and broadcasts
 * it. The requesting flag, guarded by the instance lock, keeps a second login from starting while
 * one is pending. The flag is cleared when anonLogin fails to start or when onResponse arrives.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.IStatsStopListener;
import com.iflytek.statssdk.interfaces.IStatsUploadListener;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.UploadResult;

/**
 * The anonymous uid of this install: kept in the log settings, asked of the server by an
 * anonymous login while there is none, and told to the app through the
 * "ACTION_GET_UID_COLUMN_VALUE" broadcast (extra "uid").
 */
public final class UidManager implements OnRequestEndListener {

    private static final UidManager INSTANCE = new UidManager();
    private static final String KEY_UID = "stats_uid";

    private Context context;
    private IStatsUploadListener uploadListener;
    private String uid;
    private boolean requesting;

    private UidManager() {
    }

    public static UidManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run first, because requestUid does nothing while context is null.
     */
    public synchronized void init(Context context, IStatsStopListener stopListener,
                                  IStatsUploadListener uploadListener, IStatsDataInterface dataInterface) {
        this.context = context;
        this.uploadListener = uploadListener;
        this.uid = LogSettings.getString(KEY_UID, null);
        if (!TextUtils.isEmpty(uid)) {
            notifyUid(uid);
        }
    }

    public synchronized String getUid() {
        return uid;
    }

    /** True when there is a uid; when there is none, one is asked for. */
    public boolean hasUid() {
        boolean has;
        synchronized (this) {
            has = !TextUtils.isEmpty(uid);
        }
        if (!has) {
            // This only starts the login, so the call still returns false. The uid can only appear
            // later through saveUid.
            requestUid(false);
        }
        return has;
    }

    /** Starts an anonymous login, unless one is running; force asks again even with a uid. */
    public void requestUid(boolean force) {
        synchronized (this) {
            // This skips when init has not run, when a login is pending, or when a uid exists and
            // force is false. For example, uid "abc" with force true still starts a new login.
            if (context == null || requesting || (!force && !TextUtils.isEmpty(uid))) {
                return;
            }
            requesting = true;
        }
        // A false return means no request went out, so the flag is reset here at once; otherwise
        // onResponse resets it.
        if (!new RequestHelper(this).anonLogin()) {
            synchronized (this) {
                requesting = false;
            }
        }
    }

    @Override
    public void onResponse(UploadResult result, InterfaceMonitorLog monitorLog) {
        synchronized (this) {
            requesting = false;
        }
        // The server's user info is passed on only when it is an AnonLogin.UserInfo, and null is
        // passed otherwise. The monitor log is passed on when present.
        if (uploadListener != null) {
            Object data = result == null ? null : result.getParamConfs();
            uploadListener.uploadUserInfo(data instanceof AnonLogin.UserInfo ? (AnonLogin.UserInfo) data : null);
            if (monitorLog != null) {
                uploadListener.uploadMonitorLog(monitorLog);
            }
        }
    }

    public void onAnonLoginResult(AnonLogin.UserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.uid) && context != null) {
            saveUid(context, userInfo.uid);
        }
    }

    public void saveUid(Context context, String uid) {
        synchronized (this) {
            // An unchanged uid returns early, so nothing is written or broadcast again.
            if (TextUtils.equals(this.uid, uid)) {
                return;
            }
            this.uid = uid;
        }
        LogSettings.setString(KEY_UID, uid);
        notifyUid(uid);
    }

    private void notifyUid(String uid) {
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent("ACTION_GET_UID_COLUMN_VALUE").putExtra("uid", uid)
                .setPackage(context.getPackageName()));
    }
}
