/*
 * Level-1 storage that writes each collected log straight to its database store and reads and
 * counts only there, passing its level code 1 to every store call.
 */
package com.iflytek.statssdk.storage.router.impl;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.cache.DbOperate;
import com.iflytek.statssdk.storage.router.ImportanceLogStorage;

import java.util.List;
import java.util.Set;

/**
 * 
 * 最重要数据存储
 */
public final class MostImportantStorage
extends ImportanceLogStorage {
	public MostImportantStorage() {
		storageType = 1;
	}
	
	@Override
	public final void collectLog(String logLabel, List<LogEntity> logs) {
		if (Logging.isDebugLogging()) {
			SdkLog.debug("MostImportantStorage",
					"collect log : " + logs);
		}
		
		// Precondition: the label must have a configured log structure and its type must have a
		// database store, because neither lookup is checked before use.
		int logType = LogConfigurationController.getLogStructure(logLabel)
				.getStorageType();
		
		DbOperate dbOperate = getDbOperate(logType);
		dbOperate.insertLogs(logs);
	}

	@Override
	public final int count() {
		int num = 0;
		// Sums across every database store in the shared map, not just one log type.
		for (DbOperate dbOperate : dbOperates.values()) {
			num += dbOperate.countLogs(storageType);
		}
		return num;
	}

	@Override
	public final List<LogEntity> queryLogsByType(int logType,
			Set<Integer> excludes, int count) {
		// Returns null when the type has no database store; queryLogsByKey does the same and also
		// returns null for an unknown key.
		DbOperate dbOperate = dbOperates.get(logType);
		return dbOperate != null
				? dbOperate.queryLogs(excludes, storageType, count)
				: null;
	}

	@Override
	public final List<LogEntity> queryLogsByKey(String key, int count) {
		LogStructure logStructure = LogConfigurationController
				.getLogStructure(key);
		
		if (logStructure == null) {
			return null;
		}
		
		int logType = logStructure.getStorageType();
		
		DbOperate dbOperate = dbOperates.get(logType);
		
		return dbOperate != null
				? dbOperate.queryLogsByKey(key, storageType, count)
				: null;
	}
}
