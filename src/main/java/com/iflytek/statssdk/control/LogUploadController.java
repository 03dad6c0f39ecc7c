/*
 * Starts uploads through three LogUploader instances (stats, app, batch) that share one listener,
 * and keeps one pending payload plus the last start time of each kind. tryUpload stores whatever
 * the uploader returns as pendingUpload; a non-null result counts as started and stamps the
 * matching time. handleUploadEnd records the stats upload time on success when the payload asks
 * for it, and in every case clears the payload. The isXxxUploadDue checks compare elapsed time
 * with configured intervals.
 */
package com.iflytek.statssdk.control;

import android.util.Pair;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.interfaces.IStatsUploadListener;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.upload.AppUploadStrategy;
import com.iflytek.statssdk.upload.BatchUploadStrategy;
import com.iflytek.statssdk.upload.LogUploader;
import com.iflytek.statssdk.upload.StatsUploadStrategy;
import com.iflytek.statssdk.upload.UploadPayload;

import java.util.List;

public final class LogUploadController {
	private static final String TAG = "LogUploadController";

	/**
	 * Strategies for which isBatchUploadDue uses the wakeup interval rather than the limit-upload
	 * interval; PRIORITY is also the strategy uploadPriorityLogs passes.
	 */
	private static final int LIMIT_UPLOAD_STRATEGY = 2;
	private static final int PRIORITY_UPLOAD_STRATEGY = 6;

	private LogUploader statsUploader;
	private LogUploader appUploader;
	private LogUploader batchUploader;

	/**
	 * A single slot: each tryUpload overwrites it, with null too when the uploader returns
	 * nothing.
	 */
	private UploadPayload pendingUpload;

	public LogUploadController(IStatsUploadListener listener) {
		statsUploader = new LogUploader(new StatsUploadStrategy(), listener);
		appUploader = new LogUploader(new AppUploadStrategy(), listener);
		batchUploader = new LogUploader(
				new BatchUploadStrategy(), listener);
	}

	final void uploadStatsLogs(int strategy, List<LogEntity> allCachedLogs) {
		if (tryUpload(strategy, statsUploader, allCachedLogs)) {
			lastStatsUploadTime = System.currentTimeMillis();
		}
	}

	final void uploadPriorityLogs(List<LogEntity> logs) {
		if (tryUpload(PRIORITY_UPLOAD_STRATEGY, statsUploader, logs)) {
			lastStatsUploadTime = System.currentTimeMillis();
		}
	}

	final void uploadAppLogs(int strategy, List<LogEntity> appLogs) {
		if (tryUpload(strategy, appUploader, appLogs)) {
			lastAppUploadTime = System.currentTimeMillis();
		}
	}

	final void uploadBatchLogs(int strategy, List<LogEntity> batchLogs) {
		if (tryUpload(strategy, batchUploader, batchLogs)) {
			lastBatchUploadTime = System.currentTimeMillis();
		}
	}

	/**
	 * The parameter shadows the statsUploader field; it is whichever uploader the caller passes.
	 */
	private boolean tryUpload(int strategy, LogUploader statsUploader, List<LogEntity> allCachedLogs) {
		pendingUpload = statsUploader.upload(strategy, allCachedLogs);
		if (pendingUpload == null) {
			return false;
		}
		return true;
	}

	final boolean hasPendingUpload() {
		return pendingUpload != null;
	}

	final UploadPayload getPendingUpload() {
		return pendingUpload;
	}

	static Pair<Boolean, Boolean> checkStorageLimits() {
		// 验证是否有空间容纳
		int maxTraffic = LogConfigurationController.getMaxDataTraffic();
		long currentTraffic = LogSettings.getDailyDataTraffic();
		// First flag: today's traffic above maxTraffic × 1048576; second: above that limit times
		// the sample rate. E.g. max 5 and rate 0.5 with 3,000,000 gives (false, true), the limits
		// being 5,242,880 and 2,621,440. The 1024l keeps the product in long.
		return new Pair<Boolean, Boolean>(currentTraffic > maxTraffic * 1024l * 1024,
				currentTraffic > maxTraffic * 1024l * 1024 * LogConfigurationController.getSampleRate());
	}

	final void handleUploadEnd(boolean isUploadSuccess) {
		if (Logging.isDebugLogging()) {
			SdkLog.debug(TAG, "handleUploadEnd()");
		}
		// 数据上传成功，更新statlog的时间戳值
		if (isUploadSuccess) {
			if (pendingUpload != null) {
				if (pendingUpload.recordUploadTime) {
					LogSettings.setLastUploadTime("statlog", System.currentTimeMillis());
				}
			}
		}

		// Cleared whatever the outcome, so the next upload starts with no pending payload.
		pendingUpload = null;
	}

	private long lastStatsUploadTime;
	private long lastAppUploadTime;
	private long lastBatchUploadTime;

	final boolean isStatsUploadDue() {
		// Math.abs makes a clock moved backwards count like elapsed time; while the field is still
		// 0, the check is due at once.
		long lastUpload = lastStatsUploadTime;
		long now = System.currentTimeMillis();

		return Math.abs(now - lastUpload) > LogConfigurationController.getWakeupInterval();
	}

	final boolean isAppUploadDue() {
		long lastUpload = lastAppUploadTime;
		long now = System.currentTimeMillis();

		return Math.abs(now - lastUpload) > LogConfigurationController.getWakeupInterval();
	}

	final boolean isBatchUploadDue(int strategy) {
		// Both branches read lastBatchUploadTime; only the interval differs.
		if (LIMIT_UPLOAD_STRATEGY == strategy
				|| PRIORITY_UPLOAD_STRATEGY == strategy) {
			long lastUpload = lastBatchUploadTime;
			long now = System.currentTimeMillis();

			return Math.abs(now - lastUpload) > LogConfigurationController.getWakeupInterval();
		} else {
			long lastUpload = lastBatchUploadTime;
			long now = System.currentTimeMillis();

			return Math.abs(now - lastUpload) > LogConfigurationController.getLimitUploadInterval();
		}
	}

}
