/*
 * Runs the real agent as a process-wide singleton that hands almost all work to ApmController.
 * initialize() stores the context and schedules a process start record. It then initializes the
 * controller, registers the requested modules, listens for strategy changes and flushes, and only
 * after that marks itself initialized. Strategy updates are saved through the content provider
 * with METHOD_SAVE, and applying them is left to AgentStrategyObserver. stopAll() runs a last
 * harvest, then tears down modules, data, the controller, the observer and pending handler work.
 */
package com.iflytek.mobileapm.agent.impl;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.keys.ApmAgentApi;
import com.iflytek.mobileapm.agent.basemodule.ApmModule;
import com.iflytek.mobileapm.agent.pool.ObjectCachePool;
import com.iflytek.mobileapm.agent.control.ApmController;
import com.iflytek.mobileapm.agent.control.ApmThreads;
import com.iflytek.mobileapm.agent.facade.ApmAgent;
import com.iflytek.mobileapm.agent.factory.ApmModuleFactory;
import com.iflytek.mobileapm.agent.harvest.IApmDataUpload;
import com.iflytek.mobileapm.agent.provider.ApmStrategyProvider;
import com.iflytek.mobileapm.agent.utils.AppInfoUtils;
import com.iflytek.mobileapm.agent.utils.DoubleFormatter;
import com.iflytek.mobileapm.agent.utils.ProcessTags;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MobileApm 统一入口的真正实现;
 */
public final class AndroidAgentImpl implements ApmAgentApi, ApmAgent {

	private static final String LOG_TAG = "mobileapm_AndroidAgentImpl";

	/**
	 * Set only at the end of initialize and cleared first in stopAll; isRunning also requires the
	 * controller itself to be initialized.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Built with the writer handler, so its onChange callbacks run on that handler's thread.
	 */
	private ContentObserver strategyObserver = new AgentStrategyObserver(this,
			ApmThreads.getWriterHandler());
	/**
	 * Package-visible so the observer and ProcessStartTask can read it; it is null before
	 * initialize and after stopAll.
	 */
	Context context;

	/** 单例 */
	private static final class SingletonHolder {
		/**
		 * The holder class delays creating the instance until getInstance is first called, and
		 * class initialization guarantees it is created once.
		 */
		static AndroidAgentImpl INSTANCE = new AndroidAgentImpl();
	}

	/** 获取单例 */
	public static AndroidAgentImpl getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** 进行真正的初始化 */
	@Override
	public synchronized void initialize(Context context, String... modules) {
		// A repeat call while running returns without re-registering the observer or modules, even
		// if different module names are passed.
		if (checkInitialized()) {
			return;
		}
		this.context = context;
		initProcessStartTime();    // 统计app进程启动时间
		ApmController.getInstance().init(context);
		registerModules(modules);

		this.context.getContentResolver().registerContentObserver(
				ApmStrategyProvider.getStrategyUri(this.context), false, strategyObserver);
		
		ApmController.getInstance().flush();

		// Set last, so checkInitialized stays false for the observer and the getters while setup
		// is still in progress.
		this.initialized.set(true);
	}

	/**
	 * 注册数据变化监听
	 */
	private void registerObserver() {
		context.getContentResolver().registerContentObserver(
				ApmStrategyProvider.getStrategyUri(context), false, strategyObserver);
	}

	/**
	 * 注销数据变化监听
	 */
	private void unregisterObserver() {
		context.getContentResolver().unregisterContentObserver(strategyObserver);
	}

	private static void updateControllerStrategy(Bundle bundle) {
		ApmController.getInstance().updateStrategy(bundle);
	}

	private static void notifyControllerStrategy(Bundle bundle) {
		ApmController.getInstance().updateStrategy(bundle);
	}

	@Override
	public boolean isRunning() {
		return initialized.get() && ApmController.getInstance().isInitialized();
	}

	/** 停止一切 */
	@Override
	public synchronized void stopAll() {
		if (checkInitialized()) {
			// Cleared before teardown so observer callbacks and getters see the agent as stopped
			// while it is being torn down.
			initialized.set(false);
			// The last harvest runs before modules stop and data is cleared, so collected data
			// gets one more harvest first.
			ApmController.getInstance().harvest();    // 处理剩余的所有收割任务
			ApmController.getInstance().stopAllModules(); // 停止一切监控模块
			ApmController.getInstance().clearData(); // 清除缓存数据
			ObjectCachePool.clear(); // 清理内存池数据
			ApmController.getInstance().destroy(); // 销毁控制器

			unregisterObserver(); //注销数据变化监听
			// Removing every callback on the writer handler also drops a ProcessStartTask still
			// waiting out its delay, which would otherwise read the context nulled below.
			ApmThreads.getWriterHandler().removeCallbacksAndMessages(null); //清除handler posted事件
			context = null;  //清除对context的强引用
		}
	}

	/**
	 * 注册指定的模块
	 */
	private static void registerModules(String... modules) {
		// A null or empty module map produces only a debug log, and nothing is registered.
		Map<String, ApmModule> moduleMap = ApmModuleFactory.createModules(modules);
		if (moduleMap != null && !moduleMap.isEmpty()) {
			for (Map.Entry<String, ApmModule> entry : moduleMap.entrySet()) {
				ApmController.getInstance().registerModule(entry.getKey(), entry.getValue());
			}
		} else {
			Logging.d(LOG_TAG, "can't find apm module in default map!");
		}
	}

	@Override
	public void unregisterModule(String name) {
		// Unregistering only asks the controller to stop the named module.
		ApmController.getInstance().stopModule(name);
	}

	@Override
	public void startModule(String name) {
		ApmController.getInstance().startModule(name);
	}

	@Override
	public void startAll() {
		// startAll triggers a controller harvest rather than starting modules.
		ApmController.getInstance().harvest();
	}

	@Override
	public void setDataUploader(IApmDataUpload uploader) {
		ApmController.getInstance().setUploader(uploader);
	}

	@Override
	public void setMainLooper(Looper looper) {
		ApmController.getInstance().setLoopLooper(looper);
	}

	@Override
	public void setWorkerLooper(Looper looper) {
		ApmController.getInstance().setWriterLooper(looper);
	}

	@Override
	public void setExecutor(ExecutorService service) {
		ApmController.getInstance().setExecutor(service);
	}

	@Override
	public void updateStrategy(Bundle extra) {
		// Calls before initialize are ignored. This only stores the bundle in the provider, and
		// any provider exception is swallowed and logged only in debug mode.
		if (checkInitialized()) {
			try {
				context.getContentResolver()
						.call(ApmStrategyProvider.getStrategyUri(context), "METHOD_SAVE",
								null, extra);
			} catch (Exception e) {
				if (Logging.isDebugLogging()) {
					Logging.d(LOG_TAG, "content resolver occur exception", e);
				}
			}
		}
	}

	/** 统计app启动时间 */
	private void initProcessStartTime() {
		int pid = Process.myPid();
		// No task is scheduled when the process name is empty.
		String tag = ProcessTags.getProcessName(pid, context);
		if (!TextUtils.isEmpty(tag)) {
			// The time is taken now and the write is delayed by a random 0 to 9999 ms, so the
			// stored value is the initialization time, not the write time.
			final long startTime = System.currentTimeMillis();
			ApmThreads.getWriterHandler()
					.postDelayed(new ProcessStartTask(this, tag, pid, startTime),
							DoubleFormatter.getRandom().nextInt(10000));
		}

		if (Logging.isDebugLogging()) {
			Logging.d(LOG_TAG, "initProcessStartTime," + "processName = " + tag);
		}
	}

	@Override
	public int getVersionCode() {
		return 100;
	}

	@Override
	public int getSampleRate() {
		return 2048;
	}

	@Override
	public String getAppKey() {
		// After stopAll the context is null, but checkInitialized is then false, so "unknown" is
		// returned without touching it.
		return checkInitialized() ? AppInfoUtils.getAppKey(context) : "unknown";
	}

	@Override
	public String getUserId() {
		return checkInitialized() ? AppInfoUtils.getUserId(context) : "unknown";
	}

	@Override
	public String getSdkInfo() {
		return null;
	}

	boolean checkInitialized() {
		// Logs the state on every call, so frequent callers produce a debug line each time.
		boolean init = isRunning();
		if (!init) {
			Logging.d(LOG_TAG, "mobile apm is not init!");
		} else {
			Logging.d(LOG_TAG, "mobile apm has init!");
		}
		return init;
	}
}
