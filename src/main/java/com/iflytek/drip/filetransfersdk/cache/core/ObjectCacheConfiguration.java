/*
 * Carries the options for the object cache, built once through its Builder: the database name and
 * version, an optional disk location, the registered cache classes and a database cache count.
 */
package com.iflytek.drip.filetransfersdk.cache.core;

import com.iflytek.drip.filetransfersdk.cache.db.DiskCache;

import java.util.ArrayList;
import java.util.List;

public class ObjectCacheConfiguration {

	final String dbName;
	final int dbVersion;
	final DiskCache diskCache;
	final List<Class<? extends DataCache>> caches;
	/**
	 * Has no getter; only code in this package can read it.
	 */
	final int dbCacheCount;

	private ObjectCacheConfiguration(Builder builder) {
		this.dbName = builder.dbName;
		this.dbVersion = builder.dbVersion;
		this.diskCache = builder.diskCache;
		this.caches = builder.caches;
		this.dbCacheCount = builder.dbCacheCount;
	}

	public String getDbName() {
		return dbName;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public DiskCache getDiskCache() {
		return diskCache;
	}

	public List<Class<? extends DataCache>> getCaches() {
		return caches;
	}

	public static class Builder {
		private String dbName;
		/**
		 * The defaults are version 1 and a cache count of 1; the name and the disk cache stay null
		 * unless set.
		 */
		private int dbVersion = 1;
		private DiskCache diskCache;
		/**
		 * build hands this same list to the configuration, so a cache registered on the builder
		 * after build also shows in configurations already built.
		 */
		private final List<Class<? extends DataCache>> caches = new ArrayList<Class<? extends DataCache>>();
		private int dbCacheCount = 1;

		public Builder setDbName(String dbName) {
			this.dbName = dbName;
			return this;
		}

		public Builder setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
			return this;
		}

		public Builder setDiskCache(DiskCache diskCache) {
			this.diskCache = diskCache;
			return this;
		}

		/** Registers a cache class; the memory sizes are not used, every read goes to the database. */
		public Builder registerCache(Class<? extends DataCache> cacheClass, int memoryCount, int memorySize) {
			caches.add(cacheClass);
			return this;
		}

		public Builder setDbCacheCount(int dbCacheCount) {
			this.dbCacheCount = dbCacheCount;
			return this;
		}

		public ObjectCacheConfiguration build() {
			return new ObjectCacheConfiguration(this);
		}
	}
}
