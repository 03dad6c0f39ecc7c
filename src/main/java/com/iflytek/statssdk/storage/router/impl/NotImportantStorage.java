/*
 * Level-3 storage that keeps logs only in memory caches keyed by log type. Each collect adds the
 * batch to the type's cache. It then trims all caches together once their combined size passes the
 * configured maximum: it finds a time cutoff across the merged logs and asks every cache to delete
 * by it. Queries read the type's cache and return null when there is none.
 */
package com.iflytek.statssdk.storage.router.impl;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.cache.MemCache;
import com.iflytek.statssdk.storage.router.ImportanceLogStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 不重要数据存储
 * 
 */
public final class NotImportantStorage
extends ImportanceLogStorage {
	public NotImportantStorage() {
		storageType = 3;
	}

	@Override
	public final void collectLog(String logLabel, List<LogEntity> logs) {
		if (Logging.isDebugLogging()) {
			SdkLog.debug("NotImportantStorage",
					"collect log : " + logs);
		}
		
		// The label must have a configured log structure and its type a memory cache, because
		// neither lookup is checked here.
		int logType = LogConfigurationController.getLogStructure(logLabel)
				.getStorageType();
		
		MemCache memCache = getMemCache(logType);
		// 每次收集后检查log总数是否超出上限
		memCache.addLogs(logs);
		deleteBeyondMax();
	}
	
	@Override
	public final int count() {
		return sumCount();
	}

	@Override
	public final List<LogEntity> queryLogsByType(int logType,
			Set<Integer> excludes, int count) {
		MemCache memCache = memCaches.get(logType);
		
		return memCache != null ? memCache.queryLogs(excludes, count) : null;
	}

	@Override
	public final List<LogEntity> queryLogsByKey(String key, int count) {
		LogStructure logStructure = LogConfigurationController
				.getLogStructure(key);
		
		if (logStructure == null) {
			return null;
		}
		
		int logType = logStructure.getStorageType();
		
		MemCache memCache = memCaches.get(logType);
		
		return memCache != null ? memCache.queryLogsByKey(key, count) : null;
	}
	
	/**
	 * 返回收集log总数
	 */
	private int sumCount() {
		int logCount = 0;
		for (MemCache memCache : memCaches.values()) {
			logCount += memCache.count();
		}
		return logCount;
	}
	
	/**
	 * 删除超出上限的非重要log：以合并后第(logCount - maxLog)条log的时间为阈值，
	 * 各MemCache按此阈值删除
	 */
	private void deleteBeyondMax() {
		// Counts across all caches, so the cap applies to all log types together, not to each
		// type.
		int logCount = sumCount();
		
		int maxLog = LogConfigurationController.getMaxNum();
		
		if (logCount > maxLog) {
			if (Logging.isDebugLogging()) {
				SdkLog.info("NotImportantStorage",
						"deleteBeyondMax(), max is "
								+ maxLog + ", logCount is "
								+ logCount);
			}
			
			// Gathers the logs of every cache into one list, so the cutoff reflects the oldest
			// logs of any type.
			List<LogEntity> logs = new ArrayList<LogEntity>();
			for (MemCache memCache : memCaches.values()) {
				List<LogEntity> logsCache = memCache.getAllLogs();
				
				if (logsCache == null || logsCache.isEmpty()) {
					continue;
				}
				
				logs.addAll(logsCache);
			}
			
			long timeThreshold = 0;
			
			// The merged list is sorted by time, so the cutoff is the entry at that position.
			Collections.sort(logs, new Comparator<LogEntity>() {
				@Override
				public int compare(LogEntity a, LogEntity b) {
					return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
				}
			});
			// Example: with 105 logs and a maximum of 100 the index is 5, so the cutoff is the
			// time of the sixth-oldest entry. The size check guards that index in case the caches
			// return fewer logs than they counted.
			if (logs.size() > logCount - maxLog) {
				timeThreshold = logs.get(logCount - maxLog).time;
			}
			
			// A threshold of 0 means no cutoff was found, so nothing is deleted; an entry whose
			// time is 0 has the same effect. How many logs go depends on each cache's
			// deleteByTime, and entries that share the cutoff time are treated alike.
			if (timeThreshold != 0) {
				for (MemCache memCache : memCaches.values()) {
					// 各缓存按时间阈值删除旧log
					memCache.deleteByTime(timeThreshold);
				}
			}
		}
	}
}
