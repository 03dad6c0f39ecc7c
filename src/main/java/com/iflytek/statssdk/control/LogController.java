/*
 * Gathers stats log entries into local storage and decides when, and which of them, to upload.
 * Entries enter through collect or collectLog and are dropped or stored according to the options
 * for their control code; a stored count above the configured threshold starts an automatic
 * upload. Each trigger path (periodic, network reconnect, upload success, real-time, manual,
 * immediate) runs its own sequence of checks before pulling a batch from logStore and handing it
 * to dispatcher. The checks cover the network, any in-flight upload, the stored count, mobile-data
 * traffic limits and upload intervals. A blocked manual request is parked in pendingTrigger and
 * replayed by the next periodic, network or success trigger, and handleUploadEnd reports each
 * finished upload back to both collaborators.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.util.Pair;

import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.interfaces.IStatsStopListener;
import com.iflytek.statssdk.interfaces.IStatsUploadListener;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.db.StorageManager2;
import com.iflytek.statssdk.upload.RealTimeUploadDelay;

import java.util.ArrayList;
import java.util.List;

/**
 * init must run before any other method, because logStore and dispatcher are assigned only there
 * and every collect, trigger, flush and handleUploadEnd path uses them.
 */
final class LogController {
	private Context context;
	private LogStorageController logStore;
	private LogUploadController dispatcher;
	private IStatsUploadListener listener;
	/**
	 * Control code of a manual upload that could not run yet. Null means nothing is waiting, and a
	 * second deferred manual request replaces the first, so only the latest code is kept.
	 */
	private String pendingTrigger;
	LogController(Context context,IStatsUploadListener listener)
	{
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * 初始化。
	 */
	public final void init()
	{
		// Storage and configuration are set up before logStore and dispatcher are created; later
		// calls such as getLogOptions and getUploadCapacity read that configuration.
		StorageManager2.getInstance().init(context);
		LogConfigurationController.init();
		logStore = new LogStorageController(context);
		dispatcher = new LogUploadController(listener);
	}
	/*
	 * 收集日志，并处理是否需要实时上传日志。
	 */
	final void collect(LogEntity logEntity, IStatsStopListener stopListener)
	{
		// Wraps the single entry in a one-element list and passes its eventType as the sid, so
		// single and batched collection share collectLog.
		List<LogEntity> logs = new ArrayList<LogEntity>(1);
		logs.add(logEntity);
		collectLog(logEntity.eventType, logEntity.getControlCode(), logs, stopListener);
	}
	/**
	 * Stores logs under sid using the options found for controlCode. For real-time options it then
	 * signals stopListener; otherwise it starts an automatic upload with trigger 1 once the stored
	 * count passes the threshold.
	 */
	final void collectLog(String sid, String controlCode, 
			List<LogEntity> logs, IStatsStopListener stopListener)
	{
		LogOptions options = LogConfigurationController.getLogOptions(controlCode);

		// With the switch off, the whole batch is dropped without being stored, and neither
		// stopListener nor any upload is called.
		if(!options.isLogSwitchOn())
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController", "collectLog(), switch is off for controlCode:" + controlCode);
			}
			return ;
		}
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController", "add log : " + logs);
		}

		// count is the value the store returns after adding these logs, and it is compared with
		// the trigger threshold below.
		int count = logStore.collectLog(sid, options.getImportanceStrategy(), logs);
		// Timely strategy 1 marks real-time logs; this method does not upload them itself but
		// calls stopListener.onStop(), and no threshold upload is tried for them.
		final boolean isNeedRealTimeUpload = (1 == options.getTimelyStrategy());
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController", "collectLog(), isNeedRealTimeUpload is " + isNeedRealTimeUpload);
		}
		if(isNeedRealTimeUpload)
		{
			if(stopListener != null)
			{
				stopListener.onStop();
			}
		}
		else if(count > LogConfigurationController.getTriggerUploadNum()) // 当前待上传日志总数大于定义触发上传日志的条数
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","trigger upload logs: autoTrigger after collect, log count reach trigger count");
			}
			// The comparison is strict: with a threshold of 50, a count of 51 triggers an upload
			// and a count of 50 does not.
			autoTriggerUpload(1);
		}
	}

	/*
	 * 周期上传
	 */
	final void triggerPeriodicUpload()
	{
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController","trigger upload logs: periodTriggerUpload");
		}

		// A deferred manual request takes priority over the periodic automatic upload and is
		// cleared before it is started, so it can defer itself again.
		if(pendingTrigger != null)
		{
			String code = pendingTrigger;
			pendingTrigger = null;
			triggerManualUpload(code);
		}
		else {
			autoTriggerUpload(3);
		}
	}
	
	/*
	 * 网络联通上传
	 */
	final void triggerNetworkConnectedUpload()
	{
		// Math.abs makes a stored time in the future count as elapsed too. For example, with an
		// interval of 600000 ms, a last trigger 180000 ms ago cancels the call, while one 700000
		// ms ago lets it proceed.
		boolean needTrigger = Math.abs(System.currentTimeMillis() - 
				LogSettings.getLong("last_net_trigger_up_time")) 
				> LogConfigurationController.getTrafficInterval();
		if(!needTrigger)
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","trigger upload logs: networkConnectedTriggerUpload | cancel because within min interval");
			}
			return;
		}
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController","trigger upload logs: networkConnectedTriggerUpload");
		}
		// The timestamp is saved before any upload checks, so a reconnect that is later cancelled
		// inside autoTriggerUpload or triggerManualUpload still starts a new minimum interval.
		LogSettings.setLong("last_net_trigger_up_time", System.currentTimeMillis());
		// As on the periodic path, a parked manual code is consumed in place of an automatic
		// upload; otherwise trigger code 4 is used.
		if(pendingTrigger != null)
		{
			String code = pendingTrigger;
			pendingTrigger = null;
			triggerManualUpload(code);
		}
		else {
			autoTriggerUpload(4);
		}
	}

	/*
	 * 上传成功，尝试继续上传剩余日志
	 */
	final void triggerUploadSuccessUpload()
	{
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController","trigger upload logs: uploadSuccessTriggerUpload");
		}

		// After a successful upload the parked manual code goes first; otherwise trigger 5
		// continues with the remaining logs.
		if(pendingTrigger != null)
		{
			String code = pendingTrigger;
			pendingTrigger = null;
			triggerManualUpload(code);
		}
		else {
			autoTriggerUpload(5);
		}
	}

	/**
	 * 自动触发
	 * @param trigger
	 */
	private void autoTriggerUpload(int trigger)
	{
		// Checks run in order and the first failing one ends the call: network, an upload already
		// in flight, an empty store, the mobile-data total limit, a waiting delayed task, then a
		// rush-time delay. At most one batch is then sent, trying real-time app logs, then
		// high-priority monitor logs, then stats logs.
		if(!NetworkUtils.isNetworkAvailable(context))
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","autoTriggerUpload cancel, network is not available!");
			}
			return;
		}

		if(dispatcher.hasPendingUpload()) // 有正在执行的上传任务
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","autoTriggerUpload cancel, there is another uploading task!");
			}
			return;
		}
		if(logStore.getTotalCount() <= 0) 
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","get upload log, total count is 0");
			}
			return;
		}
		// checkResult stays null off mobile data, so the later non-real-time limit check on its
		// second field is skipped then. The first field means the total limit is reached, the
		// second the limit for non-real-time logs.
		Pair<Boolean, Boolean> checkResult = null;
		/**
		 * 非Wifi需要做流量限制
		 */
		if(NetworkUtils.isDataNetWorkType(context))
		{
			checkResult = LogUploadController.checkStorageLimits();
			if(checkResult.first) // 达到流量限制了
			{
				if(Logging.isDebugLogging())
				{
					SdkLog.debug("LogController","autoTriggerUpload cancel, data traffic over total limit");
				}
				return;
			}
		}
		/*
		 * 延迟上传任务在等待,暂停主动上传
		 */
		if(listener.isUploading())
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","autoTriggerUpload cancel, there is an avoid rush time delay task!");
			}
			return;
		}
		/*
		 * 在高峰时间段延迟上传
		 */
		long delayMillis = RealTimeUploadDelay.getDelayMillis(System.currentTimeMillis());
		// A non-zero delay hands the upload to the listener to run later with the same trigger
		// code, so nothing is fetched now.
		if(0L != delayMillis)
		{
			listener.uploadStats(delayMillis, trigger);
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","autoTriggerUpload delay for rush time, delay minute is " + (delayMillis/60000));
			}
			return;
		}
		List<LogEntity> logs = null;
		// When real-time logs are not due, or none are stored, control falls through to the
		// lower-priority steps instead of returning.
		if(dispatcher.isAppUploadDue()) // 是否在上传间隔内
		{
			//实时上传日志
			logs = logStore.fetchLogs(LogConfigurationController.getUploadCapacity());
			if(logs != null && !logs.isEmpty())
			{
				dispatcher.uploadAppLogs(trigger, logs);
				if(Logging.isDebugLogging())
				{
					SdkLog.warn("LogController","autoTriggerUpload, upload realTime biz log!");
				}
				return;
			}
			else if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","autoTriggerUpload, there is no realTime biz log");
			}
		}
		else if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController","autoTriggerUpload, uplogRealTime within interval!");
		}
		if(checkResult != null && checkResult.second) // 流量限制了,不允许上传非实时日志
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","autoTriggerUpload cancel nonRealTimeLog, data traffic over real time log limit");
			}
			return;
		}
		//正常时机下的上传
		if(5 != trigger)
		{
			// Trigger 5 (after a successful upload) never reaches this monitor-log step and goes
			// straight to stats logs.
			if(dispatcher.isBatchUploadDue(trigger)) // 是否在某个上传时间间隔内
			{
				logs = logStore.fetchHighPriorityLogs(LogConfigurationController.getUploadCapacity());
				if(logs != null && !logs.isEmpty())
				{
					dispatcher.uploadBatchLogs(trigger, logs);
					if(Logging.isDebugLogging())
					{
						SdkLog.warn("LogController","autoTriggerUpload, upload monitor log!");
					}
					return;
				}
				else if(Logging.isDebugLogging())
				{
					SdkLog.warn("LogController","autoTriggerUpload, there is no monitor log");
				}
			}
			else if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","autoTriggerUpload, upmd within interval!");
			}
		}

		//大间隔上传数据
		logs = logStore.fetchUploadLogs(LogConfigurationController.getUploadCapacity());			
		// When more than the large interval has passed since the last statlog upload, all cached
		// logs are added to the fetched batch. If the fetch returned null, the cached list is used
		// alone.
		boolean isLargeTrigger = Math.abs(System.currentTimeMillis() - 
			LogSettings.getLastUploadTime("statlog")) 
			> LogConfigurationController.getLargeInterval();
		if(isLargeTrigger)
		{
			List<LogEntity> list = logStore.fetchAllCachedLogs();
			if(list != null && !list.isEmpty())
			{
				if(logs != null)
				{
					// The combined batch is not trimmed back to getUploadCapacity(), so it can
					// hold more than one fetch's worth of logs.
					logs.addAll(list);
				}
				else
				{
					logs = list;
				}
			}
		}
		if(logs != null && !logs.isEmpty())
		{
			dispatcher.uploadStatsLogs(trigger, logs);
		}
	}
	
	/*
	 * 实时日志立即触发上传
	 */	
	final void triggerRealTimeUpload()
	{
		// Unlike autoTriggerUpload, this path has no waiting-task or rush-time check and sends
		// monitor logs via fetchLogsAnyPriority with no interval check. It never sends stats logs
		// and always reports trigger code 2.
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController", "trigger upload logs: real time log trigger");
		}
		if(!NetworkUtils.isNetworkAvailable(context)) // 网络不可用
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","realTimeTriggerUpload cancel, network is not available!");
			}
			return;
		}

		if(dispatcher.hasPendingUpload()) // 有正在执行的上传任务
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","realTimeTriggerUpload cancel, there is another uploading task!");
			}
			return;
		}
		
		if(logStore.getTotalCount() <= 0) // 待上传文件总数为0
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","get upload log, total count is 0");
			}
			return;
		}
		Pair<Boolean, Boolean> checkResult = null;
		/**
		 * 非Wifi需要做流量限制
		 */
		if(NetworkUtils.isDataNetWorkType(context))
		{
			checkResult = LogUploadController.checkStorageLimits();
			if(checkResult.first) // 达到流量限制了
			{
				if(Logging.isDebugLogging())
				{
					SdkLog.debug("LogController","realTimeTriggerUpload cancel, data traffic over total limit");
				}
				return;
			}
		}
		
		if(dispatcher.isAppUploadDue()) // 是否在上传间隔内
		{
			//实时上传日志
			List<LogEntity> logs = logStore.fetchLogs(LogConfigurationController.getUploadCapacity());
			if(logs != null && !logs.isEmpty())
			{
				dispatcher.uploadAppLogs(2, logs);
				if(Logging.isDebugLogging())
				{
					SdkLog.warn("LogController","realTimeTriggerUpload, upload realTime biz log!");
				}
				return;
			}
			else if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","realTimeTriggerUpload, there is no realTime biz log");
			}
		}
		else if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController","realTimeTriggerUpload, uplogRealTime within interval!");
		}
		if(checkResult != null && checkResult.second) // 流量限制了,不允许上传非实时日志
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","realTimeTriggerUpload cancel, data traffic over real time log limit, not upload monitor log");
			}
			return;
		}
		// 上传监控日志
		List<LogEntity> logs = logStore.fetchLogsAnyPriority(LogConfigurationController.getUploadCapacity());
		if(logs != null && !logs.isEmpty())
		{
			dispatcher.uploadBatchLogs(2, logs);
		}
	}

	/*
	 * 手动立即触发上传
	 */
	final void triggerManualUpload(String controlCode)
	{
		// No network or an empty store ends the call without deferring. Being blocked by an
		// in-flight upload or by the stats interval parks controlCode in pendingTrigger for a
		// later periodic, network or success trigger.
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController", "trigger upload logs: manual trigger");
		}
		if(!NetworkUtils.isNetworkAvailable(context)) // 网络不可用
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","manualTriggerUpload cancel, network is not available!");
			}
			return;
		}

		if(dispatcher.hasPendingUpload()) // 有正在执行的上传任务
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","manualTriggerUpload cancel, there is another uploading task!");
			}
			pendingTrigger = controlCode;
			return;
		}
		
		if(logStore.getTotalCount() <= 0) // 待上传文件总数为0
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","get upload log, total count is 0");
			}
			return;
		}

		/*
		 * 非Wifi需要做流量限制
		 */
		if(NetworkUtils.isDataNetWorkType(context))
		{
			// Only the non-real-time limit in the second field is checked here; the first field is
			// not consulted, and a traffic stop does not park the request.
			Pair<Boolean, Boolean> checkResult = LogUploadController.checkStorageLimits();
			if(checkResult.second) // 达到非实时流量限制了
			{
				if(Logging.isDebugLogging())
				{
					SdkLog.debug("LogController","manualTriggerUpload cancel, data traffic over real time log limit");
				}
				return;
			}
		}
		
		if(!dispatcher.isStatsUploadDue()) // 是否在上传间隔内
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","manualTriggerUpload cancel, upload frequency is within interval!");
			}
			pendingTrigger = controlCode;
			return;
		}
		
		// Fetches only logs matching controlCode, up to the upload capacity, and sends them as
		// priority logs.
		List<LogEntity> logs = logStore.fetchLogsByEvent(
				controlCode, LogConfigurationController.getUploadCapacity());
		if(logs != null && !logs.isEmpty())
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","manualTriggerUpload, upload " + controlCode + " log!");
			}
			dispatcher.uploadPriorityLogs(logs);
		}
		else if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController","manualTriggerUpload, there is no " + controlCode + "  log!");
		}
	}
	
	/**
	 * 跳开间隔,直接上传
	 */
	final void triggerImmediateUpload(String controlCode)
	{
		// Skips the in-flight upload check, traffic limits and upload intervals, checking only the
		// network and the stored count, and never parks the request in pendingTrigger.
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController", "trigger upload logs: immediately trigger");
		}

		if(!NetworkUtils.isNetworkAvailable(context)) // 网络不可用
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.debug("LogController","immediatelyTriggerUpload cancel, network is not available!");
			}
			return;
		}

		if(logStore.getTotalCount() <= 0) // 待上传文件总数为0
		{
			if(Logging.isDebugLogging())
			{
				SdkLog.warn("LogController","get upload log, total count is 0");
			}
			return;
		}
		
		List<LogEntity> logs = logStore.fetchLogsByEvent(
				controlCode, LogConfigurationController.getUploadCapacity());
		if(logs != null && !logs.isEmpty())
		{
			dispatcher.uploadPriorityLogs(logs);
		}
	}
	
	final void triggerUpload(int trigger, String controlCode)
	{
		// 6 routes to a manual upload and 2 to a real-time upload. Any other code, including 5,
		// runs the automatic path with that code, and controlCode is used only for 6.
		if(6 == trigger)
		{
			triggerManualUpload(controlCode);
		}
		else if(2 == trigger)
		{
			triggerRealTimeUpload();
		}
		else
		{
			autoTriggerUpload(trigger);
		}
	}
	
	final void flush()
	{
		// Hands the flush to logStore.flushAll without touching pendingTrigger or the dispatcher.
		logStore.flushAll();
	}
	
	final void handleUploadEnd(boolean isUploadSuccess)
	{
		if(Logging.isDebugLogging())
		{
			SdkLog.debug("LogController", "handleUploadEnd(), isUploadSuccess " + isUploadSuccess);
		}

		// The store is told first and receives the dispatcher's pending upload, so it reads that
		// upload before dispatcher.handleUploadEnd processes the result.
		logStore.handleUploadEnd(isUploadSuccess, dispatcher.getPendingUpload());
		dispatcher.handleUploadEnd(isUploadSuccess);
	}
}
