/*
 * A static entry point that hands each call on to one replaceable ApmController. Callers never
 * hold the controller. Every public method fetches the current controller through the lock, then
 * calls it outside the lock. A controller swapped in by another thread therefore takes effect from
 * the next call, while a call that already fetched the old controller still finishes on it. Until
 * setController receives a non-null value, calls go to a NoOpAgentImpl instance. The Agent version
 * string is a constant held here, independent of any controller.
 */
package com.iflytek.mobileapm.agent.facade;

import android.os.Bundle;
import android.os.Looper;

import com.iflytek.mobileapm.agent.impl.NoOpAgentImpl;
import com.iflytek.mobileapm.agent.harvest.IApmDataUpload;

import java.util.concurrent.ExecutorService;

/**
 * Agent对外接口，将调用转发给当前设置的ApmController
 * 
 */
public final class ApmFacade {

	/**
	 * Agent版本
	 */
	public static final String VERSION = "1.0.0";

	/**
	 * One shared instance, used both at class load and whenever setController is given null.
	 */
	private static final ApmController DEFAULT_CONTROLLER = new NoOpAgentImpl();

	/**
	 * Guards every read and write of the controller field, so all threads see the latest
	 * assignment.
	 */
	private static Object LOCK = new Object();

	private static ApmController controller = DEFAULT_CONTROLLER;

	/**
	 * 设置controller，为null时恢复默认controller
	 * 
	 * @param ctroller
	 */
	public static void setController(final ApmController ctroller) {
		// Passing null resets the facade to the default controller; it does not clear the
		// reference.
		synchronized (LOCK) {
			if (ctroller == null)
				controller = DEFAULT_CONTROLLER;
			else
				controller = ctroller;
		}
	}

	private static ApmController getController() {
		// Holds the lock only while reading the reference. The controller's own method then runs
		// unlocked, so a slow controller never blocks setController.
		synchronized (LOCK) {
			return controller;
		}
	}

	/**
	 * 判断Agent是否处于Active状态
	 * 
	 * @return
	 */
	private static boolean isRunning() {
		return getController().isRunning();
	}

	/**
	 * 停止所有模块
	 */
	public static void stopAll() {
		getController().stopAll();
	}

	/**
	 * 注销模块
	 */
	public static void unregisterModule(String moduleName) {
		getController().unregisterModule(moduleName);
	}

	/**
	 * 模块化启动
	 */
	public static void startModule(String moduleName) {
		getController().startModule(moduleName);
	}

	/**
	 * 启动Agent
	 */
	public static void startAll() {
		getController().startAll();
	}

	/**
	 * Agent版本号
	 * 
	 * @return
	 */
	private static String getVersion() {
		return VERSION;
	}

	/**
	 * 更新策略
	 * 
	 * @param strate
	 */
	public static void updateStrategy(Bundle strate) {
		getController().updateStrategy(strate);
	}

	/**
	 * appkey
	 * 
	 * @return 始终为null
	 */
	public static String getAppKey() {
		getController();
		return null;
	}

	/**
	 * 用户自定义ID
	 * 
	 * @return
	 */
	public static String getUserId() {
		return getController().getUserId();
	}

	/**
	 * Agent版本号
	 * 
	 * @return
	 */
	public static int getVersionCode() {
		return getController().getVersionCode();
	}

	/**
	 * 设置第三方数据上传对象
	 * 
	 * @param dataUploader
	 *            第三方数据上传桩
	 */
	public static void setDataUploader(IApmDataUpload dataUploader) {
		getController().setDataUploader(dataUploader);
	}

	/**
	 * 设置主线程消息回调Looper
	 * 
	 * @param l
	 *            消息回调Looper
	 */
	public static void setMainLooper(Looper l) {
		getController().setMainLooper(l);
	}

	/**
	 * 设置工作线程
	 * 
	 * @param looper
	 *            工作线程消息回调Looper
	 */
	public static void setWorkerLooper(Looper looper) {
		getController().setWorkerLooper(looper);
	}

	/**
	 * 设置线程池
	 * 
	 * @param executor
	 *            线程池服务
	 */
	public static void setExecutor(ExecutorService executor) {
		getController().setExecutor(executor);
	}

    public static int getSampleRate() {
        return getController().getSampleRate();
    }

    public static String getSdkInfo() {
        return getController().getSdkInfo();
    }
}
