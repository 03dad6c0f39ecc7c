/*
 * Per-key buffer that AbsApmModule fills through addData and reads through harvest.
 */
package com.iflytek.mobileapm.agent.basemodule;

/**
 * <ul>
 * 数据缓存器
 * </ul>
 */
public interface DataStorage {
	
	public void addData(ApmData apmData);

	public HarvestResult harvest();

	public void clear();

}
