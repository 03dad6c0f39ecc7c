/*
 * Base for the three storage levels. It holds the per-log-type memory caches and database stores
 * that the factory injects, plus the level code that each subclass sets. applyUpload removes the
 * logs an upload reports as sent: the memory-only level deletes by time, and the others delete
 * database rows by id.
 */
package com.iflytek.statssdk.storage.router;

import com.iflytek.statssdk.storage.cache.DbOperate;
import com.iflytek.statssdk.storage.cache.MemCache;
import com.iflytek.statssdk.upload.UploadPayload;

import java.util.List;
import java.util.Map;

/**
 * 重要等级log存储器父类
 * 
 */
public abstract class ImportanceLogStorage implements LogStorage {
	
	protected Map<Integer, MemCache> memCaches;
	
	protected Map<Integer, DbOperate> dbOperates;
	
	/**
	 * Set to 1, 2 or 3 by the subclass constructors; it decides which branch applyUpload takes.
	 */
	protected int storageType;
	
	/**
	 * Returns null when the map was never injected or has no entry for the type.
	 */
	protected final MemCache getMemCache(int logType) {
		return memCaches == null ? null : memCaches.get(logType);
	}
	
	protected final DbOperate getDbOperate(int logType) {
		return dbOperates == null ? null : dbOperates.get(logType);
	}
	
	final void setMemCaches(
			Map<Integer, MemCache> memCaches) {
		this.memCaches = memCaches;
	}
	
	final void setDbOperates(Map<Integer, DbOperate> dbOperates) {
		this.dbOperates = dbOperates;
	}
	
	/**
	 * 应用上传结果到缓存/数据库
	 */
	@Override
	public final void applyUpload(UploadPayload uploadPayload) {
		if (uploadPayload == null) {
			return;
		}
		
		// Level 3 keeps logs only in memory, so each uploaded type's cache drops entries by that
		// type's last uploaded time; types without a cache are skipped.
		if (3 == storageType) { // 内存缓存，现为notImportance
			Map<Integer, Long> importanceLastUploadedTimes = uploadPayload.lastUploadedTimes;
			
			if (importanceLastUploadedTimes != null
					&& !importanceLastUploadedTimes.isEmpty()) {
				for (int logType : importanceLastUploadedTimes.keySet()) {
					long lastUploadedTime = importanceLastUploadedTimes
							.get(logType);
					
					MemCache memCache = memCaches.get(logType);
					if (memCache != null) {
						memCache.deleteByTime(lastUploadedTime);
					}
				}
			}
		} else {
			Map<Integer, List<Integer>> logIds = uploadPayload.uploadedLogIds;
			
			// Types whose id list is null or empty, or that have no database store, are skipped.
			if (logIds == null || logIds.isEmpty()) {
				return;
			}
			for (int logType : logIds.keySet()) {
				List<Integer> ids = logIds.get(logType);
				
				if (ids == null || ids.isEmpty()) {
					continue;
				}
				
				DbOperate dbOperate = dbOperates.get(logType);
				
				if (dbOperate != null) {
					dbOperate.deleteLogs(ids);
				}
			}
		}
	}
}
