package com.iflytek.drip.filetransfersdk.cache.db;

/** Where the task databases are kept, when not in the app's own database folder. */
public interface DiskCache {

	/**
	 * If this returns null, the database keeps its bare name and lives in the app's own database
	 * folder.
	 */
	String getCacheDirectory();
}
