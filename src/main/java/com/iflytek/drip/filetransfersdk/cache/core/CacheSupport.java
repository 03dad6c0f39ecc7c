package com.iflytek.drip.filetransfersdk.cache.core;

/** Base of every stored object: the row id it has in its table, 0 before it is saved. */
public abstract class CacheSupport {

	/**
	 * Set by DataCache on save and on load; 0 means the object has not been saved yet.
	 */
	protected long mDbId;

	public long getDbId() {
		return mDbId;
	}
}
