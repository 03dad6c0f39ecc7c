/*
 * Tracks app activity events in a persisted ActiveLog and decides when to upload it, coordinating
 * through the shared LogHandler by posting and checking message codes 17, 18, 23 and 26.
 * recordEvent updates and saves the log, then calls handleCheckUploadActive. That method keeps a
 * delayed 17 check queued, checks channel, uid, network and, optionally, timing, then sends the
 * log through RequestHelper with this object as the response listener. onResponse hands replies to
 * the IStatsUploadListener, and handleUploadResult either applies a successful reply's uid, config
 * time, phone number and parameters or schedules a retry. The saved log and upload timestamps live
 * in LogSettings, so they outlast the process.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.ActiveLog;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.interfaces.IStatsUploadListener;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.upload.ActiveLogUploader;
import com.iflytek.statssdk.upload.OnRequestEndListener;
import com.iflytek.statssdk.upload.RealTimeUploadDelay;
import com.iflytek.statssdk.upload.UploadResult;

import java.util.Arrays;

/**
 * 活跃日志控制器
 */
final class ActiveLogController implements OnRequestEndListener {

    /** Context */
    private Context context;

    /** Handler */
    private LogHandler handler;

    /** 活跃日志信息 */
    private ActiveLog activeLog;

    /** 当前日志是否已发生变化，用于最小间隔控制 */
    private boolean hasPendingEvent = false;

    /** 上传器 */
    private ActiveLogUploader uploader;

    /** 重试次数 */
    private int retryCount = 0;

    /** 上传结果监听器 */
    private IStatsUploadListener listener;

    /**
     * 构造方法
     */
    ActiveLogController(Context context, LogHandler handler, IStatsUploadListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        uploader = new ActiveLogUploader();

        if (activeLog == null) {
            // The log is rebuilt from the string saved by recordEvent, so counts gathered before a
            // restart are kept; in the constructor the field always starts null, so this branch
            // always runs.
            activeLog = new ActiveLog(this.context, LogSettings.getActiveLogString());
        }

        // 检查版本更新及版本更新时需要检查上传活跃日志
        String channel = AppEnvironment.getInstance().getChannel();
        if (StringUtils.isEmpty(channel)) {
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "checkVersionChange | channel has not set yet");
            }
            // Returning here leaves current_version unsaved, so the version comparison below runs
            // again the next time the controller is built once a channel exists.
            return;
        }
        String currentVersion = AppEnvironment.getInstance().getAppVersion();
        String lastVersion = LogSettings.getString("current_version",
                null);
        // When the stored version differs (for example 1.0 saved while 1.1 runs), the new one is
        // saved before message 18 is queued, so the next start sees no change.
        if (!StringUtils.isEquals(currentVersion, lastVersion)) {
            // 版本更新后需要立即检查上传
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "upload activeLog because app version changed from " + lastVersion + " to " + currentVersion);
            }
            LogSettings.setString("current_version", currentVersion);
            handler.sendEmptyMessage(18);
        }
    }

    /**
     *
     * @param event 当前响应事件
     */
    final void recordEvent(String event) {
        // 更新活跃日志
        boolean hasChanged = activeLog.onEvent(event);

        // onEvent reports whether the log changed; only then is the saved JSON rewritten, so disk
        // writes follow real changes only.
        if (hasChanged) {
            LogSettings.setActiveLogString(activeLog.getSaveJsonString());
        }
        // The flag is sticky: it stays true until an upload request is sent, even if later events
        // change nothing, and while it is true the interval checks below are skipped.
        hasPendingEvent |= hasChanged;

        // 有未上传的变化时，不校验最小间隔
        handleCheckUploadActive("onActiveEvent", !hasPendingEvent);
    }

    /**
     * 检测并尝试上传活跃日志数据
     * @param fromWhere
     * @param checkInterval 是否需要验证上传间隔
     */
    final boolean handleCheckUploadActive(String fromWhere, boolean checkInterval) {
        if (Logging.isDebugLogging()) {
            SdkLog.info("ActiveLogController", "handleCheckUploadActive | from=" + fromWhere + ", checkInterval=" + checkInterval);
        }
        // 检查是否有未校验最小时间间隔的相同任务
        if (handler.hasMessages(18)) {
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "checkUploadActiveLog | there has another uncheckinterval task in handler, discard this task");
            }
            // While message 18 is still queued, this call does nothing further, not even
            // rescheduling message 17, and reports false.
            return false;
        }

        // 发送延迟的活跃日志上传检查指令
        if (!handler.hasMessages(17)) {
            // Message 17 is queued before any precondition check, so the periodic cycle continues
            // even when this call stops below for lack of channel, uid or network.
            long delayMillis = RealTimeUploadDelay.getDelay();
            handler.sendEmptyMessageDelayed(17, delayMillis);
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "trigger next CheckUploadActive after " + delayMillis / (60 * 1000) + " minutes");
            }
        }

        // 未获取到渠道不需要上传活跃日志
        if (!activeLog.hasChannelId()) {
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "checkUploadActiveLog | channel has not set yet");
            }
            return false;
        }

        // 没有uid不上传活跃日志
        if (!UidManager.getInstance().hasUid()) {
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "checkUploadActiveLog | has no uid");
            }
            return false;
        }

        // 检测网络连接状况
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "checkUploadActiveLog | has no network");
            }
            return false;
        }

        // 不需要校验时间间隔时，直接继续下面的流程
        if (checkInterval) {
            // 距离上一次上传活跃日志的时间间隔不能小于最小间隔
            long lastUploadTime = LogSettings.getLong("last_upload_active_time");
            // A false result from isWithinInterval, measured from the last request sent against
            // the medium interval, stops the upload; the next check does the same with the last
            // success time and the long interval.
            boolean minIntervalChecked = RealTimeUploadDelay.isWithinInterval(lastUploadTime, LogConfigurationController.getMediumInterval());
            if (!minIntervalChecked) {
                if (Logging.isDebugLogging()) {
                    SdkLog.info("ActiveLogController", "checkUploadActiveLog | within min interval");
                }
                return false;
            }

            // 距离上一次活跃日志上传成功时间不能小于上传间隔
            long lastUploadSuccessTime = LogSettings.getLong("last_upload_active_success_time");
            boolean hasChecked = RealTimeUploadDelay.isWithinInterval(lastUploadSuccessTime, LogConfigurationController.getLongInterval());
            if (!hasChecked) {
                if (Logging.isDebugLogging()) {
                    SdkLog.info("ActiveLogController", "checkUploadActiveLog | within upload interval");
                }
                return false;
            }

            // 检查是否到执行时间
            long timeLeft = RealTimeUploadDelay.getRemainingDelay(System.currentTimeMillis());
            // A nonzero remaining delay queues another message 17 after that many milliseconds and
            // skips this round; zero lets the upload go now.
            if (0 != timeLeft) {
                handler.sendEmptyMessageDelayed(17, timeLeft);
                return false;
            }
        }

        // When checkInterval is false, as from recordEvent with pending changes, all timing checks
        // are bypassed and only channel, uid and network gate the upload.
        String logJsonString = activeLog.getUploadLogString();
        // 发送活跃日志实时上传请求
        RequestHelper helper = new RequestHelper(this);
        boolean result = helper.uploadActiveLog(logJsonString, LogSettings.getLastGetConfigTime());
        // A true result only means the request was sent; the reply arrives later through
        // onResponse. The time stored here is the attempt time used for the medium interval, while
        // the success time is written in handleUploadResult.
        if (result) {
            // 请求发送顺利，认为单次上传完成
            hasPendingEvent = false;
            long uploadTime = System.currentTimeMillis();
            if (Logging.isDebugLogging()) {
                SdkLog.info("ActiveLogController", "uploadActiveLog | time = " + uploadTime);
            }
            LogSettings.setLong("last_upload_active_time", uploadTime);
        }
        return result;
    }

    /**
     * 请求响应回调
     * @param result 上传结果
     */
    @Override
    public void onResponse(UploadResult result, InterfaceMonitorLog interfaceLog) {
        // A null result skips onActiveEnd, but the interface monitor log is forwarded in every
        // case.
        if (result != null) {
            listener.onActiveEnd(result);
        }
        listener.uploadMonitorLog(interfaceLog);
    }

    /**
     * 处理上传结果，成功时同步参数，失败时按重试策略重试
     * @param result 上传结果
     */
    final void handleUploadResult(UploadResult result) {
        // A null result is handled as a failure and goes to the retry branch.
        if (result != null && result.isSuccess()) {
            // Clearing the counter on success gives the next run of failures the full retry
            // allowance.
            retryCount = 0;
            long uploadSuccessTime = System.currentTimeMillis();
            // 更新最后上传成功的时间
            LogSettings.setLong("last_upload_active_success_time", uploadSuccessTime);

            // 更新最后一次获取配置信息的时间
            String getConfigTime = result.getConfigTime();
            // Each reply field is stored only when non-empty, so a reply lacking it keeps the
            // earlier value.
            if (!TextUtils.isEmpty(getConfigTime)) {
                LogSettings.setString("last_get_config_time", getConfigTime);
            }

            // 更新uid
            String uid = result.getUid();
            if (!StringUtils.isEmpty(uid)) {
                UidManager.getInstance().saveUid(context, uid);
            }

            // 同步号码
            String phoneNo = result.getPhoneNo();
            if (!StringUtils.isEmpty(phoneNo)) {
                AppEnvironment.getInstance().setPhoneNo(phoneNo);
            }

            // 解析业务日志配置参数信息
            Object obj = result.getParamConfs();
            if (obj != null) {
                ActiveProtos.ParamConf[] paramConfs = (ActiveProtos.ParamConf[]) obj;

                // The new parameters are applied before message 26 is queued, so whatever handles
                // 26 sees the updated options.
                if (paramConfs != null) {
                    // 更新当前所有业务日志的参数
                    LogConfigurationController.updateLogOptions(Arrays.asList(paramConfs), true);

                    // 通知当前进程的所有业务
                    handler.sendEmptyMessage(26);
                }
            }
        } else {
            // The policy pairs a delay in milliseconds (first) with a maximum retry count
            // (second). With (60000, 3), failures one to three each queue message 23 a minute
            // later; the fourth stops retrying until a success resets retryCount. A null policy
            // means no retry.
            Pair<Long, Integer> pair = LogConfigurationController.getRetryPolicy();
            if (pair != null) {
                if (retryCount < pair.second) {
                    // 设定重试
                    retryCount ++;
                    if (Logging.isDebugLogging()) {
                        SdkLog.info("ActiveLogController", "checkUploadActiveLog | upload fail, trigger the " + retryCount + " time retry, delay millis: " + pair.first);
                    }
                    handler.sendEmptyMessageDelayed(23, pair.first);
                } else {
                    if (Logging.isDebugLogging()) {
                        SdkLog.info("ActiveLogController", "checkUploadActiveLog | upload fail, do not retry, because been retry all the " + retryCount + " time");
                    }

                }
            }
        }
    }


}
