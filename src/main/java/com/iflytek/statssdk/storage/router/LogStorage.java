/*
 * Contract that each storage level implements: take in logs under a label, read them back by log
 * type or by key up to a count, drop what an upload reports as sent, and count what is held.
 */
package com.iflytek.statssdk.storage.router;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.upload.UploadPayload;

import java.util.List;
import java.util.Set;

public interface LogStorage {
	/**
	 * 收集log，log为集合
	 */
	public void collectLog(String logLabel, List<LogEntity> logs);
	
	/**
	 * 从指定类型存储中获取log
	 * @param excludes 排除的id
	 */
	public List<LogEntity> queryLogsByType(
			int logType, Set<Integer> excludes, int count);
	
	/**
	 * 从指定key获取log
	 */
	public List<LogEntity> queryLogsByKey(String key, int count);
	
	/**
	 * 应用上传结果到缓存/数据库
	 */
	void applyUpload(UploadPayload uploadPayload);
	
	/**
	 * 获取此存储的所有log总数
	 */
	public int count();
}
