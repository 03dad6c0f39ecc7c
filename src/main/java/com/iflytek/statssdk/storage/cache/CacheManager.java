/*
 * Builds the two per-log-type store maps that the storages read: a new in-memory cache map on each
 * call, and one database map created on first use and then shared by all callers. Both maps use
 * the same keys 1, 5 and 2, so a log type held in a memory cache has a matching database store,
 * which lets logs move from one to the other by key.
 */
package com.iflytek.statssdk.storage.cache;

import com.iflytek.statssdk.storage.cache.store.NamedStoreAdapter;
import com.iflytek.statssdk.storage.cache.store.SimpleStoreAdapter;
import com.iflytek.statssdk.storage.cache.memory.DefaultMemCache;
import com.iflytek.statssdk.storage.cache.memory.NamedMemCache;
import com.iflytek.statssdk.storage.db.StorageManager2;
import com.iflytek.statssdk.storage.log.CommonLogTable;
import com.iflytek.statssdk.storage.log.StatsLogTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache管理器。
 * 
 */
public final class CacheManager {
	
	private static CacheManager instance;
	
	private CacheManager() {
	}
	
	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}
	
	/**
	 * 创建内存缓存集。
	 */
	public static Map<Integer, MemCache> createMemCaches() {
		// Each call returns a new map with new caches, so storages given separate maps keep
		// separate in-memory logs.
		Map<Integer, MemCache> memCaches
				= new HashMap<Integer, MemCache>(3);
		
		memCaches.put(1, new NamedMemCache("strLog"));
		memCaches.put(5,
				new NamedMemCache("monitorLog"));
		memCaches.put(2, new DefaultMemCache());
		
		return memCaches;
	}
	
	/**
	 * 获取持久化缓存（数据库存储管理）集，首次调用时创建。
	 */
	public final Map<Integer, DbOperate> getDbOperates() {
		// Built only once, and later calls return the same map. Each table is registered with
		// StorageManager2 before its adapter is put under the log type key.
		if (dbOperates == null) {
			dbOperates = new HashMap<Integer, DbOperate>(3);
			
			CommonLogTable table = new CommonLogTable("lt");
			StorageManager2.getInstance().addTable(table);
			dbOperates.put(1, new NamedStoreAdapter(table));
			
			table = new CommonLogTable("lm");
			StorageManager2.getInstance().addTable(table);
			dbOperates.put(5, new NamedStoreAdapter(table));
			
			StatsLogTable table2 = new StatsLogTable("st");
			StorageManager2.getInstance().addTable(table2);
			dbOperates.put(2,
					new SimpleStoreAdapter(table2));
		}
		return this.dbOperates;
	}

	private Map<Integer, DbOperate> dbOperates;
}
