package com.iflytek.mobileapm.agent.facade;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.mobileapm.agent.harvest.IApmDataUpload;

import java.util.concurrent.ExecutorService;

/**
 * Implemented by the real agent and by a no-op default; ApmFacade forwards every call to the
 * current implementation.
 */
public interface ApmController {

	/**
	 * Agent初始化
	 * 
	 * @param context
	 *            上下文, application context or activity context
	 * @param moduleNames
	 *            加载的module名称
	 */
	void initialize(Context context, String... moduleNames);

	/**
	 * 启动agent
	 */
	void startAll();


	/**
	 * 判断Agent是否处于Active状态
	 * 
	 * @return
	 */
	boolean isRunning();

    /**
     * Forwarded unchanged by ApmFacade.getSampleRate.
     */
    int getSampleRate();

    /**
     * Forwarded unchanged by ApmFacade.getSdkInfo.
     */
    String getSdkInfo();

	/**
	 * 停止所有模块
	 */
	void stopAll();

	/**
	 * 注销模块
	 */
	void unregisterModule(String moduleName);

	/**
	 * 模块化启动
	 */
	void startModule(String moduleName);

	/**
	 * Agent版本号
	 * 
	 * @return
	 */
	int getVersionCode();

	/**
	 * appkey
	 * 
	 * @return
	 */
	String getAppKey();

	/**
	 * 用户自定义ID
	 * 
	 * @return
	 */
	String getUserId();

	/**
	 * 更新策略
	 * 
	 * @param strate
	 */
	void updateStrategy(Bundle strate);

	/**
	 * 设置第三方数据上传对象
	 * 
	 * @param dataUploader
	 *            第三方数据上传桩
	 */
	void setDataUploader(IApmDataUpload dataUploader);

	/**
	 * 设置主线程消息回调Looper
	 * 
	 * @param looper
	 *            消息回调Looper
	 */
	void setMainLooper(Looper looper);

	/**
	 * 设置工作线程
	 * 
	 * @param looper
	 *            工作线程消息回调Looper
	 */
	void setWorkerLooper(Looper looper);

	/**
	 * 设置线程池
	 * 
	 * @param executor
	 *            线程池服务
	 */
	void setExecutor(ExecutorService executor);
}
