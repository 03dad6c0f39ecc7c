/*
 * Runs the stats SDK's work on one background HandlerThread: public callbacks and a connectivity
 * broadcast post numbered messages, and handleMessage acts on them one at a time. Message 1 must
 * be handled before the rest, because it builds the LogController and ActiveLogController that
 * most cases dereference. It also starts the periodic upload loop (13), registers the receiver
 * that posts 10, and posts 26 to notify the start listener. Collected events arrive as 7, become
 * LogEntity lists passed to the LogController, and arm the flush timer 12. Upload results return
 * as 14, 15, 6 and 20, so they are processed on this same thread.
 */
package com.iflytek.statssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.StatsLogEntity;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.ServerUrls;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.IStatsStartListener;
import com.iflytek.statssdk.interfaces.IStatsStopListener;
import com.iflytek.statssdk.interfaces.IStatsUploadListener;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.upload.RealTimeUploadDelay;
import com.iflytek.statssdk.upload.UploadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the stop and upload listener interfaces so that the controllers and UidManager can
 * call back in; each callback only posts a message, and the work then runs in handleMessage.
 */
final class LogHandler extends Handler implements IStatsStopListener, IStatsUploadListener
{
  private Context context;
  private LogController logStorage;
  private ActiveLogController uploadActiveChecker;
  private ConnectivityReceiver connectivityReceiver;
  private IStatsDataInterface statsDataInterface;
  private boolean activeLogRealTime;
  /**
   * Wall-clock time at which the pending message 22 is due; 0 means none is pending. isUploading
   * compares the current time against it.
   */
  private long rushTimeEndMillis = 0;
  private IStatsStartListener initListener;
  /**
   * Number of follow-up uploads (message 21) scheduled after successive successful uploads; it
   * returns to 0 once it exceeds the configured retry count.
   */
  private int controlCount;
  /**
   * Set only by message 1, so a second init message does nothing.
   */
  private boolean initialized = false;

  public final void setStatsDataInterface(IStatsDataInterface sdi) {
    this.statsDataInterface = sdi;
  }

  public final void setActiveLogRealTime(boolean logRealTime) {
    this.activeLogRealTime = logRealTime;
  }

  LogHandler(Context context, IStatsStartListener initListener)
  {
    // Each instance starts its own thread, and this handler is bound to that thread's looper.
    this(context, startHandlerThread(), initListener);
  }

  private LogHandler(Context context, HandlerThread handlerlooper, IStatsStartListener initListener) {
    super(handlerlooper.getLooper());
    this.context = context;
    this.initListener = initListener;
  }

  private static HandlerThread startHandlerThread() {
    // The thread is started before it is returned, so the private constructor can read its looper.
    HandlerThread handlerThread = new HandlerThread("StatsSdkHandlerThread", 10);
    handlerThread.start();
    return handlerThread;
  }

  @Override
  public final void handleMessage(Message msg) {
    // Most cases dereference logStorage or uploadActiveChecker, which stay null until message 1
    // has been handled.
    if (msg != null)
      switch (msg.what)
      {
      case 16:
        UidManager.getInstance().requestUid(true);
        break;
      case 24:
        UidManager.getInstance().requestUid(false);
        break;
      case 17:
        this.uploadActiveChecker.handleCheckUploadActive("handle MSG_CHECK_UPLOAD_ACTIVE", true);
        break;
      case 18:
        this.uploadActiveChecker.handleCheckUploadActive("handle MSG_CHECK_UPLOAD_ACTIVE_WHEN_VER_CHN_CHANGED", false);
        break;
      case 23:
        this.uploadActiveChecker.handleCheckUploadActive("handle MSG_CHECK_UPLOAD_ACTIVE_RETRY", false);
        break;
      case 10:
        // Network came back: retry pending uploads, recheck the active log and check for a UID.
        this.logStorage.triggerNetworkConnectedUpload();
        this.uploadActiveChecker.handleCheckUploadActive("handleNetworkChanged", true);
        UidManager.getInstance().hasUid();
        break;
      case 13:
        this.logStorage.triggerPeriodicUpload();
        // Re-arms itself, so the loop started in init keeps running at the configured interval.
        sendEmptyMessageDelayed(13, LogConfigurationController.getUploadInterval());
        break;
      case 14:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleUploadEnd()");
        }
        Bundle sdBundle = msg.getData();
        boolean isSuccess = sdBundle.getBoolean("isSuccess");
        this.logStorage.handleUploadEnd(isSuccess);
        // Throttles chained uploads. With a retry count of 3, each success schedules 21 and raises
        // controlCount: 1, 2, 3, 4. At the success after that, 4 > 3, so the count resets to 0 and
        // the time is stored. Later successes at count 0 are then skipped until the timely
        // interval has passed since that stored time. Math.abs makes a clock set backwards count
        // as elapsed time.
        if (isSuccess) {
          if (this.controlCount > LogConfigurationController.getRetryCount()) {
            if (Logging.isDebugLogging()) {
              SdkLog.info("LogHandler", "upload log success trigger next upload reach max control count " + 
                LogConfigurationController.getRetryCount());
            }
            this.controlCount = 0;
            LogSettings.setLong("success_trigger_ctrl_time", System.currentTimeMillis());
          }
          else if ((this.controlCount == 0) && 
            (Math.abs(System.currentTimeMillis() - LogSettings.getLong("success_trigger_ctrl_time")) < LogConfigurationController.getTimelyInterval())) {
            if (Logging.isDebugLogging()) {
              SdkLog.info("LogHandler", "upload log success trigger next upload not over control time interval");
            }
          }
          else {
            this.controlCount += 1;
            sendEmptyMessageDelayed(21, LogConfigurationController.getMinUploadInterval());
          }
        }
        break;
      case 21:
        this.logStorage.triggerUploadSuccessUpload();
        break;
      case 15:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleUploadActiveEnd()");
        }
        // obj is the result object posted by onActiveEnd.
        UploadResult uploadResult = (UploadResult)msg.obj;
        this.uploadActiveChecker.handleUploadResult(uploadResult);
        break;
      case 7:
        collect(msg);
        break;
      case 20:
        InterfaceMonitorLog log = (InterfaceMonitorLog)msg.obj;
        LogOptions options = LogConfigurationController.getLogOptions("monitorlog");
        if (!options.isLogSwitchOn()) {
          if (Logging.isDebugLogging()) {
            SdkLog.debug("LogHandler", "handleCollectMonitorLog(), switch is off for controlCode:monitorlog");
          }
          break;
        }
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleCollectMonitorLog(), log is " + log);
        }
        LogEntity eventMonitorLog = new LogEntity();
        eventMonitorLog.eventType = "monitorlog";
        eventMonitorLog.setControlCode("monitorlog");
        eventMonitorLog.eventName = "minterface";
        eventMonitorLog.logData = log.toJson();
        eventMonitorLog.time = System.currentTimeMillis();
        eventMonitorLog.setTimely(options.getTimelyStrategy());
        eventMonitorLog.setImportance(options.getImportanceStrategy());
        // Monitor logs whose command matches the event name mapped from "9003" are collected with
        // a null listener; all other monitor logs pass this handler as the listener.
        if (TextUtils.equals(log.mCmd, ServerUrls.getEventName("9003")))
          this.logStorage.collect(eventMonitorLog, null);
        else
          this.logStorage.collect(eventMonitorLog, this);
        break;
      case 12:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleTimingStorage()");
        }
        this.logStorage.flush();
        // The removal drops any other pending flush timer, so exactly one stays armed after this
        // re-arm.
        removeMessages(12);
        sendEmptyMessageDelayed(12, LogConfigurationController.getTimingStorageInterval());
        break;
      case 19:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleUploadRealTimeLog()");
        }
        this.logStorage.triggerRealTimeUpload();
        break;
      case 6:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleUserInfo()");
        }
        AnonLogin.UserInfo userInfo = (AnonLogin.UserInfo)msg.obj;
        UidManager.getInstance().onAnonLoginResult(userInfo);
        break;
      case 22:
        int trigger = msg.arg1;
        // obj is the source string; uploadStats posts this message with a null obj.
        String from = (String)msg.obj;
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleRushTimeBreakUp()，" + " trigger is " + trigger);
        }
        // Clearing the end time tells isUploading that no rush window is pending.
        this.rushTimeEndMillis = 0l;
        this.logStorage.triggerUpload(trigger, from);
        break;
      case 2:
        setExtraParams(msg);
        break;
      case 25:
        // Immediate (25) and manual (8) uploads both need an eventType and are ignored without
        // one.
        String key = msg.getData().getString("eventType");
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleImmediatelyUpload, eventType is " + key);
        }
        if (key != null)
          this.logStorage.triggerImmediateUpload(key);
        break;
      case 8:
        String key1 = msg.getData().getString("eventType");
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleManualUpload, eventType is " + key1);
        }
        if (key1 != null)
          this.logStorage.triggerManualUpload(key1);
        break;
      case 9:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleActiveEvent");
        }
        Bundle data = msg.getData();
        // Records the named event only when the active-log controller exists; an empty bundle is
        // ignored.
        if ((data != null) && (!data.isEmpty())) {
          String event = data.getString("eventName");
          if (this.uploadActiveChecker != null)
            this.uploadActiveChecker.recordEvent(event);
          UidManager.getInstance().hasUid();
        }
        break;
      case 1:
        if (Logging.isDebugLogging()) {
          SdkLog.debug("LogHandler", "handleInit(), mIsInit is " + this.initialized);
        }
        if (this.initialized)
          break;
        // Preferences come first, because the later steps and the case 14 throttle read
        // LogSettings.
        LogSettings.init(this.context);
        UidManager.getInstance().init(this.context, this, this, this.statsDataInterface);
        // Uses the data interface's real-time flag when one is set, and otherwise the
        // setActiveLogRealTime value. Both setters must therefore be called before message 1 is
        // handled.
        AppEnvironment.getInstance().init(this.context, this.statsDataInterface != null ? this.statsDataInterface.isActiveLogRealTime() : this.activeLogRealTime, this.statsDataInterface);
        this.logStorage = new LogController(this.context, this);
        this.logStorage.init();
        this.uploadActiveChecker = new ActiveLogController(this.context, this, this);
        sendEmptyMessageDelayed(13, LogConfigurationController.getUploadInterval());
        // If registration fails, initialization still completes; network-triggered uploads are
        // then lost, but the periodic loop still runs.
        try
        {
          this.connectivityReceiver = new ConnectivityReceiver();
          IntentFilter connectivityFilter = new IntentFilter();
          connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
          this.context.registerReceiver(this.connectivityReceiver, connectivityFilter); } catch (Exception e) {
          // a failed receiver registration does not stop initialization
        }
        this.initialized = true;
        Intent initIntent = new Intent("ACTION_LOGGER_INIT_COMPLETED");
        Context currentContext = this.context.getApplicationContext();
        currentContext.sendBroadcast(initIntent);
        // Posting 26 rather than calling the listener directly runs onStart after this message has
        // finished.
        sendEmptyMessage(26);
        break;
      case 26:
        if (this.initListener != null)
          this.initListener.onStart();
        break;
      default:
        break;
      }
  }

  public final boolean isInitialized()
  {
    return this.initialized;
  }

  /**
   * Copies every bundle entry into the server request headers; Bundle.getString yields null for
   * values that are not strings.
   */
  private static void setExtraParams(Message msg) {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "handleSetExtraParams()");
    }
    if (msg == null) {
      if (!Logging.isDebugLogging())
        return;
      SdkLog.debug("LogHandler", "handleSetExtraParams(), msg is null");
      return;
    }
    Bundle data = msg.getData();
    if ((data != null) && (!data.isEmpty())) {
      Map<String, String> pram = new HashMap<String, String>();
      Set<String> keys = data.keySet();
      for (String key : keys) {
        String value = data.getString(key);
        pram.put(key, value);
      }

      ServerUrls.putHeaders(pram);
    }
    UidManager.getInstance().hasUid();
  }

  private void collect(Message msg) {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "handleCollect");
    }
    Bundle cData = msg.getData();
    String eventType = cData.getString("eventType");
    String controlCode = cData.getString("controlCode");
    // A missing control code falls back to the event type. The switch for that code decides
    // whether the event is dropped.
    if (controlCode == null)
      controlCode = eventType;
    LogOptions options = LogConfigurationController.getLogOptions(controlCode);
    if (!options.isLogSwitchOn()) {
      if (!Logging.isDebugLogging())
        return;
      SdkLog.debug("LogHandler", "handleCollect, switch is off for controlCode:" + controlCode);
      return;
    }

    String eventName = cData.getString("eventName", "");
    // A missing count is passed on as -1.
    int eventCount = cData.getInt("eventCount", -1);
    String[] parameters = null;
    // "parameters" takes precedence over "jsonArrayLog". An empty single parameter leaves
    // parameters null, so one entity is still created.
    if (cData.containsKey("parameters")) {
      String singleLog = cData.getString("parameters", null);
      if (!StringUtils.isEmpty(singleLog)) {
        parameters = new String[1];
        parameters[0] = singleLog;
      }
    }
    //打点数据的时候，可以上传多个点的数据或者一个点的数据
    //每个点的数据可以是单个数据，也可以是json列表的格式
    else if (cData.containsKey("jsonArrayLog")) {
      String jsonArrayLog = cData.getString("jsonArrayLog", null);
      if (!StringUtils.isEmpty(jsonArrayLog)) {
        try {
          // Each array element becomes one parameter string. For example, [{"a":1},{"b":2}] yields
          // two entities that share one timestamp.
          JSONArray log = new JSONArray(jsonArrayLog);
          int count = log.length();
          parameters = new String[count];
          for (int i = 0; i < count; i++) {
            Object obj = log.opt(i);
            parameters[i] = obj.toString();
          }

        }
        catch (JSONException e) {
          if (!Logging.isDebugLogging())
            return;
          SdkLog.error("LogHandler", "handleCollect fail:" + e.toString());
          return;
        }
      }
    }

    boolean keepLog = cData.getBoolean("keepLog", false);
    LogStructure logStructure = LogConfigurationController.getOrCreateLogStructure(eventType, keepLog);
    long nowMillis = System.currentTimeMillis();
    List collectLogs;
    if ((parameters != null) && (parameters.length > 0)) {
      collectLogs = new ArrayList(parameters.length);
      for (String parameter : parameters)
        collectLogs.add(createLogEntity(logStructure, options, eventType, controlCode, eventName, eventCount, nowMillis, parameter));
    }
    else {
      collectLogs = new ArrayList(1);
      collectLogs.add(createLogEntity(logStructure, options, eventType, controlCode, eventName, eventCount, nowMillis, null));
    }

    // Events collected before init has built logStorage are discarded.
    if (this.logStorage != null) {
      this.logStorage.collectLog(eventType, controlCode, collectLogs, this);
      UidManager.getInstance().hasUid();
      // Arms the flush timer only when none is pending, so frequent collects do not keep
      // postponing the flush.
      if (!hasMessages(12))
        sendEmptyMessageDelayed(12, LogConfigurationController.getTimingStorageInterval());
    }
  }

  /**
   * Builds one of three forms. Keep-as-is stores the raw parameter. Storage type 2 builds a
   * StatsLogEntity that ignores the parameter. Otherwise the parameter is parsed as a JSON object
   * and gets version and df added; for example, {"k":"v"} becomes {"k":"v","version":…,"df":…}.
   * Invalid JSON returns null.
   */
  private static LogEntity createLogEntity(LogStructure logStructure, LogOptions options, String eventType, String controlCode, String eventName, int eventCount, long time, String parameter)
  {
    LogEntity eventLog = null;
    if (logStructure.isKeepLogAsItIs()) {
      eventLog = new LogEntity(eventType, eventName, eventCount, parameter);
    }
    else if (2 == logStructure.getStorageType()) {
      eventLog = new StatsLogEntity(eventType, eventName, eventCount, AppEnvironment.getInstance().getAppVersion(), AppEnvironment.getInstance().getChannel());
    }
    else
    {
      try {
        JSONObject log;
        if (!TextUtils.isEmpty(parameter))
          log = new JSONObject(parameter);
        else {
          log = new JSONObject();
        }
        log.put("version", AppEnvironment.getInstance().getAppVersion());
        log.put("df", AppEnvironment.getInstance().getChannel());
        eventLog = new LogEntity(eventType, eventName, eventCount, log.toString());
      } catch (JSONException e) {
        if (Logging.isDebugLogging()) {
          SdkLog.error("LogHandler", "handleCollect fail:" + e.toString());
        }
        return null;
      }

    }

    eventLog.time = time;
    eventLog.setControlCode(controlCode);
    eventLog.setTimely(options.getTimelyStrategy());
    eventLog.setImportance(options.getImportanceStrategy());
    return eventLog;
  }

  @Override
  public final void onUploadEnd(boolean isSuccess)
  {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "onUploadEnd()");
    }
    // The success flag travels in the bundle because case 14 reads it from getData.
    Message msg = obtainMessage(14);
    Bundle bundle = new Bundle();
    bundle.putBoolean("isSuccess", isSuccess);
    msg.setData(bundle);
    sendMessage(msg);
  }

  @Override
  public final void uploadUserInfo(AnonLogin.UserInfo userInfo)
  {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "onActiveEnd()");
    }
    // The user info rides as obj and is cast back in case 6.
    Message msg = obtainMessage(6, userInfo);
    Bundle bundle = new Bundle();
    bundle.putBoolean("isSuccess", userInfo != null);
    msg.setData(bundle);
    sendMessage(msg);
  }

  @Override
  public final void onStop()
  {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "onCollectRealTimeLog()");
    }
    // Removing first makes repeated calls collapse into one real-time upload, delayed by
    // RealTimeUploadDelay for the current time.
    removeMessages(19);
    Message msg = obtainMessage(19);
    long delay = RealTimeUploadDelay.getDelayMillis(System.currentTimeMillis());
    if (Logging.isDebugLogging()) {
      SdkLog.info("LogHandler", "upload real time log after millis:" + delay);
    }
    sendMessageDelayed(msg, delay);
  }

  @Override
  public final void onActiveEnd(UploadResult result)
  {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "onActiveEnd()");
    }
    sendMessage(obtainMessage(15, result));
  }

  @Override
  public final void uploadMonitorLog(InterfaceMonitorLog log)
  {
    if (Logging.isDebugLogging()) {
      SdkLog.debug("LogHandler", "onInterfaceMonitorLog()， log is " + log);
    }
    obtainMessage(20, log).sendToTarget();
  }

  @Override
  public final void uploadStats(long millis, int trigger)
  {
    // The end time is set before posting, so isUploading reports true for the whole delay; for
    // example, millis 5000 gives true until now+5000.
    this.rushTimeEndMillis = (System.currentTimeMillis() + millis);

    Message msg = obtainMessage(22, null);
    msg.arg1 = trigger;
    sendMessageDelayed(msg, millis);
  }

  /**
   * True only while a 22 message is pending and its end time has not passed. A pending 22 whose
   * end time is already past is removed and the time cleared.
   */
  @Override
  public final boolean isUploading() {
    boolean isUploading = false;
    if (hasMessages(22))
    {
      if (System.currentTimeMillis() > this.rushTimeEndMillis) {
        removeMessages(22);
        this.rushTimeEndMillis = 0l;
      }
      else {
        isUploading = true;
      }
    }
    return isUploading;
  }

  private final class ConnectivityReceiver extends BroadcastReceiver
  {
    private ConnectivityReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (intent == null)
        return;
      String action = intent.getAction();
      if (Logging.isDebugLogging()) {
        SdkLog.debug("LogHandler", "onReceive(), action is " + action);
      }

      // Only connectivity changes that leave a network available post 10; disconnects are ignored.
      if ((TextUtils.equals(action, "android.net.conn.CONNECTIVITY_CHANGE")) && 
        (NetworkUtils.isNetworkAvailable(LogHandler.this.context)))
        LogHandler.this.sendEmptyMessage(10);
    }
  }
}
