/*
 * Acts as an agent that does nothing: every lifecycle and configuration call is ignored and
 * isRunning is always false. The identity getters return fixed placeholder values.
 */
package com.iflytek.mobileapm.agent.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.mobileapm.agent.facade.ApmAgent;
import com.iflytek.mobileapm.agent.harvest.IApmDataUpload;

import java.util.concurrent.ExecutorService;

/** 一个空实现 */
public final class NoOpAgentImpl implements ApmAgent {

	private int sampleRate;

	public NoOpAgentImpl() {
		// 2 << 10 is 2048, the same sample rate that AndroidAgentImpl reports.
		sampleRate = 2 << 10;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void startAll() {
	}

	@Override
	public void stopAll() {
	}

	@Override
	public void initialize(Context context, String... modules) {
	}

	@Override
	public void unregisterModule(String type) {
	}

	@Override
	public void startModule(String type) {
	}

	@Override
	public void setDataUploader(IApmDataUpload uploader) {
	}

	@Override
	public void setMainLooper(Looper looper) {
	}

	@Override
	public void setWorkerLooper(Looper looper) {
	}

	@Override
	public void setExecutor(ExecutorService service) {
	}

	@Override
	public void updateStrategy(Bundle extra) {

	}

	@Override
	public int getVersionCode() {
		// Reports version 0, against 100 from AndroidAgentImpl.
		return 0;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public String getAppKey() {
		// Matches the "unknown" that AndroidAgentImpl returns before initialization.
		return "unknown";
	}

	@Override
	public String getUserId() {
		return "unknown";
	}

	@Override
	public String getSdkInfo() {
		return null;
	}
}
