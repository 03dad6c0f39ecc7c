/*
 * Reports crashes through the Bugly CrashReport SDK. The setters store the channel and user id.
 * init runs initBugly on CommonExecutor, so it returns before setup finishes. The channel must be
 * set before init to reach the strategy. A user id set later is pushed straight to Bugly once
 * initialized is true.
 */
package com.alnedex.hmreader.app.biz.crash;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

class BuglyCrashHelper implements CrashHelper {
    /**
     * volatile so that setUserId on another thread sees the value written by the executor task.
     */
    private volatile boolean initialized = false;
    private String userId = null;
    private String appId = null;
    private String channel = null;

    public BuglyCrashHelper(String appId) {
        this.appId = appId;
    }

    @Override
    public CrashHelper setChannelId(String channelId) {
        channel = channelId;
        return this;
    }

    @Override
    public CrashHelper setUserId(String userId) {
        this.userId = userId;
        // Before setup completes, the id is only stored; initBugly applies it once it starts.
        if (initialized) {
            CrashReport.setUserId(userId);
        }
        return this;
    }

    @Override
    public CrashHelper setCallback(CrashInfoListener callback) {
        return this;
    }

    @Override
    public void init(final Context context) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A repeated init only re-sends a non-empty user id and does not initialise
                    // Bugly again.
                    if (initialized) {
                        if (!TextUtils.isEmpty(userId)) {
                            CrashReport.setUserId(userId);
                        }
                    } else {
                        initialized = initBugly(context);
                    }
                } catch (Exception e) {
                    Logging.e("BuglyHelper", "",e);
                }
            }
        });
    }

    private synchronized boolean initBugly(Context context) {
        Logging.d("TEST", "initBugly from runInitBugly");
        // Returning false leaves initialized false, so a later init call can try again with a
        // valid context.
        if (context == null) {
            Logging.i("BuglyHelper", "runInitBugly but context is empty");
            return false;
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
        // 设置渠道
        strategy.setAppChannel(channel);
        //启动bugly
        CrashReport.initCrashReport(context.getApplicationContext(), appId, IflyHelper.hasLog(), strategy);

        //配置userID
        if (!TextUtils.isEmpty(userId)) {
            CrashReport.setUserId(userId);
        }

        // 设置日志缓存大小
        BuglyLog.setCache(30 * 1024);
        return true;
    }
}
