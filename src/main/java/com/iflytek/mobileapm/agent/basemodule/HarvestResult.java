/*
 * Pairs a harvest key with the JSONArray a DataStorage produced. Instances come only from the
 * public obtain factory, because the constructor is private, and the setters can change both
 * fields afterwards.
 */
package com.iflytek.mobileapm.agent.basemodule;

import org.json.JSONArray;

/**
 * <ul>
 * 上传结果描述
 * </ul>
 */
public final class HarvestResult {
	private JSONArray mJSONArray;
	private String mHarvestKey;

	private  HarvestResult(){}
	/**
	 * Allocates a new object on every call; there is no pooling behind it.
	 */
	private static HarvestResult obtain(){
		return  new HarvestResult();
	}
	
	public static HarvestResult obtain(String harvestKey,JSONArray jsonArray){
		HarvestResult result =obtain();
		result.setHarvestKey(harvestKey);
		result.setJSONArray(jsonArray);
		return  result;
		
	}

	public final void setHarvestKey(String harvestKey) {
		this.mHarvestKey = harvestKey;
	}

	public final void setJSONArray(JSONArray array) {
		this.mJSONArray = array;
	}

	public final String getHarvestKey() {
		return mHarvestKey;
	}

	public final JSONArray asJsonArray() {
		return mJSONArray;
	}
}
