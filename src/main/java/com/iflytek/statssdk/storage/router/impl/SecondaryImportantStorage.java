/*
 * Level-2 storage that buffers collected logs in memory caches and moves them into the database
 * stores under the same log type. The move happens when the combined in-memory count reaches the
 * configured memory maximum, before each query, and on flush, so queries read the database only
 * after pending logs are written. count adds what is still in memory to what the database stores
 * report for level 2.
 */
package com.iflytek.statssdk.storage.router.impl;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.cache.DbOperate;
import com.iflytek.statssdk.storage.cache.MemCache;
import com.iflytek.statssdk.storage.router.FlushableLogStorage;
import com.iflytek.statssdk.storage.router.ImportanceLogStorage;

import java.util.List;
import java.util.Set;

/**
 * 
 * 次重要数据存储
 */
public final class SecondaryImportantStorage
		extends ImportanceLogStorage
		implements FlushableLogStorage {
	
	public SecondaryImportantStorage() {
		storageType = 2;
	}
	
	@Override
	public final void collectLog(String logLabel, List<LogEntity> logs) {
		if (Logging.isDebugLogging()) {
			SdkLog.debug("SecondaryImportantStorage",
					"collect log : " + logs);
		}
		
		// An unconfigured label fails at this lookup, while a type with no memory cache drops the
		// batch by returning.
		int logType = LogConfigurationController.getLogStructure(logLabel)
				.getStorageType();
		
		MemCache memCache = getMemCache(logType);
		
		if (memCache == null) {
			return;
		}
		
		memCache.addLogs(logs);
		
		int logCount = countMemLogs();
		int maxLog = LogConfigurationController.getMaxMemoryNum();
		
		// Example: with a memory maximum of 50, the batch that brings the combined count to 50 or
		// more triggers a move of every type, not just this one.
		if (logCount >= maxLog) {
			if (Logging.isDebugLogging()) {
				SdkLog.debug("SecondaryImportantStorage",
						"move to db, because logs in mem cache over "
								+ maxLog);
			}
			moveToDb();
		}
	}
	
	/**
	 * 返回所有log，包括缓存在内存和db的
	 */
	@Override
	public final int count() {
		int sumCount = countMemLogs();
		
		for (DbOperate dbOperate : dbOperates.values()) {
			sumCount += dbOperate.countLogs(storageType);
		}
		
		return sumCount;
	}

	@Override
	public final List<LogEntity> queryLogsByType(int logType,
			Set<Integer> excludes, int count) {
		// 查询前先将内存中的log移入db
		moveToDb();
		
		DbOperate dbOperate = dbOperates.get(logType);
		
		return dbOperate != null
				? dbOperate.queryLogs(excludes, storageType, count) : null;
	}

	@Override
	public final List<LogEntity> queryLogsByKey(String key, int count) {
		LogStructure logStructure = LogConfigurationController
				.getLogStructure(key);
		
		if (logStructure == null) {
			return null;
		}
		
		// 查询前先将内存中的log移入db
		moveToDb();
		
		int logType = logStructure.getStorageType();
		
		DbOperate dbOperate = dbOperates.get(logType);
		
		return dbOperate != null
				? dbOperate.queryLogsByKey(key, storageType, count) : null;
	}

	@Override
	public final void flush() {
		moveToDb();
	}
	
	/**
	 * 将内存中log对象移入db存储
	 */
	private void moveToDb() {
		// For each type, logs are written to the database before the cache is cleared, so an
		// exception from insertLogs leaves them in memory. A null cache stops the loop. A type
		// with no database store has its cache cleared without writing and also stops the loop, so
		// later types keep their logs until the next move.
		for (int logType : memCaches.keySet()) {
			MemCache memCache = memCaches.get(logType);
			DbOperate dbOperate = dbOperates.get(logType);
			
			if (memCache == null) {
				break;
			}
			
			if (dbOperate != null) {
				List<LogEntity> logs = memCache.getAllLogs();
				
				if (logs != null && !logs.isEmpty()) {
					dbOperate.insertLogs(logs);
					
					memCache.clear();
				}
			} else {
				if (Logging.isDebugLogging()) {
					SdkLog.warn(
							"SecondaryImportantStorage",
							"moveToDb but dbOperate is null");
				}
				memCache.clear();
				break;
			}
		}
	}
	
	/**
	 * 返回内存中log总数
	 */
	private int countMemLogs() {
		// Null entries are skipped here, while in moveToDb a null entry ends the loop.
		int sumCount = 0;
		for (MemCache memCache : memCaches.values()) {
			if (memCache != null) {
				sumCount += memCache.count();
			}
		}
		return sumCount;
	}
}
