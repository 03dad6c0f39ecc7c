/*
 * Maps each identifier to one lazily created SameConditionCommandExecutor inside a single
 * process-wide instance, so every ConditionCommandExecutor using an identifier shares one queue.
 */
package com.iflytek.ys.core.command;

import java.util.HashMap;

class SameConditionExecutorManager {
	private static SameConditionExecutorManager mInstance;
	private HashMap<String, SameConditionCommandExecutor> mExecutorMap;

	private SameConditionExecutorManager() {
		mExecutorMap = new HashMap<String, SameConditionCommandExecutor>();
	}

	public static SameConditionExecutorManager getInstance() {
		if (mInstance == null) {
			synchronized (SameConditionExecutorManager.class) {
				if (mInstance == null) {
					mInstance = new SameConditionExecutorManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Synchronized so two callers cannot create separate queues for one identifier; with
	 * createIfNull false an unknown identifier yields null, and no method here removes entries.
	 */
	synchronized SameConditionCommandExecutor getExecutor(String identifier, boolean createIfNull) {
		if (identifier == null) {
			throw new RuntimeException("identifier is null");
		}

		if (createIfNull && !mExecutorMap.containsKey(identifier)) {
			mExecutorMap.put(identifier, new SameConditionCommandExecutor());
		}

		return mExecutorMap.get(identifier);
	}

}
