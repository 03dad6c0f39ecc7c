/*
 * Routes stats logs among three storages keyed by importance (high, middle, low), each created
 * once in the constructor through StorageFactory. collectLog writes to the one storage that
 * matches the importance and reports the summed count of all three. The fetch methods walk the
 * storages in insertion order. They ask each one for logs of some importance type under a filter
 * set and a shrinking quota, then join the batches, returning null rather than an empty list when
 * nothing is found. handleUploadEnd hands a successful upload payload back to the high or low
 * storage.
 */
package com.iflytek.statssdk.control;

import android.content.Context;

import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.router.FlushableLogStorage;
import com.iflytek.statssdk.storage.router.ImportanceLogStorage;
import com.iflytek.statssdk.storage.router.LogStorage;
import com.iflytek.statssdk.storage.router.StorageFactory;
import com.iflytek.statssdk.upload.UploadPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志存储控制器
 *
 */
final class LogStorageController {
	private static final String TAG = "LogStorageController";

	/**
	 * Importance levels, used both as keys of storages and as the type argument of
	 * queryLogsByType; IMPORTANCE_TYPE_ALL is never a key, only a query type.
	 */
	private static final int IMPORTANCE_TYPE_HIGH = 1;
	private static final int IMPORTANCE_TYPE_MIDDLE = 2;
	private static final int IMPORTANCE_TYPE_LOW = 3;
	private static final int IMPORTANCE_TYPE_ALL = 5;

	private Context context;

	/**
	 * LinkedHashMap keeps iteration in high, middle, low order, which decides which storage fills
	 * a fetch quota first.
	 */
	private Map<Integer, LogStorage> storages = new LinkedHashMap<Integer, LogStorage>(3);

	LogStorageController(Context context) {
		this.context = context;
		ImportanceLogStorage storage1 = StorageFactory.createStorage(IMPORTANCE_TYPE_HIGH);
		storages.put(IMPORTANCE_TYPE_HIGH, storage1);
		ImportanceLogStorage storage2 = StorageFactory.createStorage(IMPORTANCE_TYPE_MIDDLE);
		storages.put(IMPORTANCE_TYPE_MIDDLE, storage2);

		ImportanceLogStorage storage3 = StorageFactory.createStorage(IMPORTANCE_TYPE_LOW);
		storages.put(IMPORTANCE_TYPE_LOW, storage3);
	}

	/**
	 * 日志入库
	 *
	 * @param eventType    日志类型
	 * @param importance   重要性
	 * @param logEntityArr statslog
	 * @return 入库后的总条目数
	 */
	final int collectLog(String eventType, int importance, List<LogEntity> logEntityArr) {
		// Any importance without a storage drops the logs, warns when debug logging is on, and
		// returns 0 instead of the total.
		LogStorage importanceStorageImpl = storages.get(importance);
		if (importanceStorageImpl == null) {
			if (Logging.isDebugLogging()) {
				SdkLog.warn(TAG, "can not find importanceStorageImpl for importance:" + importance);
			}
			return 0;
		}

		importanceStorageImpl.collectLog(eventType, logEntityArr);

		// The return covers all three storages, not only the one just written; e.g. 10 high, 4
		// middle and 0 low after this write returns 14.
		int total = getTotalCount();
		if (Logging.isDebugLogging()) {
			SdkLog.info(TAG, "after collectLog, total count is " + total);
		}
		return total;
	}


	/**
	 * 获取存储中数据总条数
	 */
	final int getTotalCount() {
		int count = 0;
		for (Map.Entry<Integer, LogStorage> entry : storages.entrySet()) {
			count += entry.getValue().count();
		}
		return count;
	}

	/**
	 * 刷新所有可缓冲的存储
	 */
	final void flushAll() {
		if (storages == null || storages.isEmpty()) {
			return;
		}
		for (LogStorage temp : storages.values()) {
			if (temp == null) {
				continue;
			}
			// Only storages that also implement FlushableLogStorage are flushed; the rest are
			// skipped.
			if (temp instanceof FlushableLogStorage) {
				((FlushableLogStorage) temp).flush();
			}
		}
	}


	/**
	 * Asks each storage for HIGH-type logs, filtered by a set holding only HIGH, with count as the
	 * remaining quota; e.g. count 50 and a first batch of 30 means the next storage is asked for
	 * 20.
	 */
	final List<LogEntity> fetchLogs(int count) {
		List<LogEntity> result = null;
		int[] TYPES = new int[]{IMPORTANCE_TYPE_HIGH};
		Set<Integer> mainTypes = new HashSet<Integer>(1);
		mainTypes.add(IMPORTANCE_TYPE_HIGH);
		for (LogStorage storage : storages.values()) {
			// TYPES has one entry, so this loop runs once per storage.
			for (int i = 0; i <= 0; i++) {
				int type = TYPES[i];
				List<LogEntity> list = storage.queryLogsByType(type, mainTypes, count);
				if (list == null || list.isEmpty()) {
					continue;
				}
				if (result == null) {
					result = new ArrayList<LogEntity>();
				}
				result.addAll(list);
				count = count - list.size();
				if (count <= 0) {
					break;
				}
			}
		}
		return result;
	}


	/**
	 * 查询上传日志
	 */
	final List<LogEntity> fetchUploadLogs(int count) {
		List<LogEntity> result = null;
		// When the network check reports true, LOW is left out of the filter set and only MIDDLE
		// is passed; otherwise both MIDDLE and LOW are. The query type stays HIGH.
		boolean queryLowLevel = NetworkUtils.isDataNetWorkType(context);
		Set<Integer> mainTypes = new HashSet<Integer>(2);
		mainTypes.add(IMPORTANCE_TYPE_MIDDLE);
		if (!queryLowLevel) {
			mainTypes.add(IMPORTANCE_TYPE_LOW);
		}
		int[] TYPES = new int[]{IMPORTANCE_TYPE_HIGH};

		for (LogStorage storage : storages.values()) {
			for (int i = 0; i <= 0; i++) {
				int type = TYPES[i];
				List<LogEntity> list = storage.queryLogsByType(type, mainTypes, count);
				if (list == null || list.isEmpty()) {
					continue;
				}
				if (result == null) {
					result = new ArrayList<LogEntity>();
				}
				result.addAll(list);
				count = count - list.size();
				if (count <= 0) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 提取缓存日志
	 */
	final List<LogEntity> fetchAllCachedLogs() {
		List<LogEntity> result = null;
		for (LogStorage storage : storages.values()) {
			// Type MIDDLE with a null filter set and -1 as count; every storage's batch is
			// appended with no quota.
			List<LogEntity> list = storage.queryLogsByType(IMPORTANCE_TYPE_MIDDLE, null, -1);
			if (list == null || list.isEmpty()) {
				continue;
			}
			if (result == null) {
				result = new ArrayList<LogEntity>();
			}
			result.addAll(list);
		}
		return result;
	}


	/**
	 * 遍历所有存储 获取与eventName相关的日志
	 */
	final List<LogEntity> fetchLogsByEvent(String eventName, int count) {
		List<LogEntity> result = null;
		for (LogStorage importanceStorageImpl : storages.values()) {
			// Same quota handling as the other fetches, but keyed by event name.
			List<LogEntity> list = importanceStorageImpl.queryLogsByKey(eventName, count);
			if (list == null || list.isEmpty()) {
				continue;
			}
			if (result == null) {
				result = new ArrayList<LogEntity>();
			}
			result.addAll(list);
			count = count - list.size();
			if (count <= 0) {
				break;
			}
		}
		return result;
	}


	final List<LogEntity> fetchHighPriorityLogs(int count) {
		Set<Integer> mainTypes = new HashSet<Integer>(1);
		mainTypes.add(IMPORTANCE_TYPE_HIGH);
		return fetchLogsBySet(mainTypes, count);
	}


	final List<LogEntity> fetchLogsAnyPriority(int count) {
		return fetchLogsBySet(null, count);
	}


	/**
	 * Shared by fetchHighPriorityLogs (set holding HIGH) and fetchLogsAnyPriority (null set);
	 * queries with type ALL in high, middle, low order and stops once count drops to zero or
	 * below.
	 */
	private List<LogEntity> fetchLogsBySet(Set<Integer> mainTypes, int count) {
		List<LogEntity> result = null;
		for (LogStorage importanceStorageImpl : storages.values()) {
			List<LogEntity> list = importanceStorageImpl.queryLogsByType(IMPORTANCE_TYPE_ALL, mainTypes, count);
			if (list == null || list.isEmpty()) {
				continue;
			}
			if (result == null) {
				result = new ArrayList<LogEntity>();
			}
			result.addAll(list);
			count = count - list.size();
			if (count <= 0) {
				break;
			}
		}
		return result;
	}

	final void handleUploadEnd(boolean isUploadSuccess, UploadPayload pendingUpload) {
		SdkLog.debug(TAG, "handleUploadEnd(), isUploadSuccess is " + isUploadSuccess);

		// Nothing is applied on failure or with a null payload. The high storage gets the payload
		// only if it carries high-importance logs, and the low storage only if it carries
		// low-importance ones; the middle storage is never passed it.
		if (isUploadSuccess && pendingUpload != null) {
			if (!pendingUpload.highImportanceLogs.isEmpty()) {
				storages.get(IMPORTANCE_TYPE_HIGH).applyUpload(pendingUpload);
			}
			if (!pendingUpload.lowImportanceLogs.isEmpty()) {
				storages.get(IMPORTANCE_TYPE_LOW).applyUpload(pendingUpload);
			}
		}
	}
}
