/*
 * Creates the storage for an importance level and injects its stores from CacheManager.
 */
package com.iflytek.statssdk.storage.router;

import com.iflytek.statssdk.storage.cache.CacheManager;
import com.iflytek.statssdk.storage.router.impl.MostImportantStorage;
import com.iflytek.statssdk.storage.router.impl.NotImportantStorage;
import com.iflytek.statssdk.storage.router.impl.SecondaryImportantStorage;

/**
 * LogStorage工厂
 * 
 */
public final class StorageFactory {
	
	/**
	 * 创建不同等级的存储器实例
	 * @param importanceType 存储器等级：1 最重要，2 次重要，3 不重要
	 * @return LogStorage
	 */
	public static ImportanceLogStorage createStorage(int importanceType) {
		CacheManager cacheManager;
		ImportanceLogStorage storage = null;
		// Level 1 gets only the shared database map. Level 2 gets new memory caches plus the
		// shared database map. Level 3 gets only new memory caches. Any other value returns null.
		switch (importanceType) {
		case 1:
			storage = new MostImportantStorage();
			storage.setDbOperates(CacheManager.getInstance().getDbOperates());
			break;
		case 2:
			storage = new SecondaryImportantStorage();
			cacheManager = CacheManager.getInstance();
			// Each storage built here gets its own memory caches, while levels 1 and 2 share one
			// database map.
			storage.setMemCaches(cacheManager.createMemCaches());
			storage.setDbOperates(CacheManager.getInstance().getDbOperates());
			break;
		case 3:
			storage = new NotImportantStorage();
			cacheManager = CacheManager.getInstance();
			storage.setMemCaches(cacheManager.createMemCaches());
			break;
		}
		return storage;
	}
}
