/*
 * Serializable set of options for one synthesis request: text, engine, voice role, speed, engine
 * type, numeric id, speed-rate flag and a free-form string map. Speed defaults to 55, engine type
 * to "cloud", the flag to true and the id to 0.
 */
package com.iflytek.lab.synthesize;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SynthesizeParams implements Serializable {

	// 要合成的文本，仅内部使用
	private String mContent;
	// 合成用的引擎，仅内部使用
	private String mEngine;
	// 合成用的角色，仅内部使用
	private String mRole;
	// 语速
	private int mSpeed = 55;
	// 合成使用的类型，本地（local）、在线（cloud）、降级（downgrade）,仅内部使用
	private String mEngineType = "cloud";
	private long mSynthesizeId;	
	// 本地引擎播报的时候是否支持
	private boolean mEnableSpeedRate = true;

	// 保存录音和第三方的相关参数信息
	private Map<String, String> mExtraParamMap = new HashMap<String, String>();

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getEngine() {
		return mEngine;
	}

	public void setEngine(String engine) {
		this.mEngine = engine;
	}

	public String getRole() {
		return mRole;
	}

	public void setRole(String role) {
		this.mRole = role;
	}

	public int getSpeed() {
		return mSpeed;
	}

	public void setSpeed(int speed) {
		this.mSpeed = speed;
	}

	public String getEngineType() {
		return mEngineType;
	}

	public void setEngineType(String engineType) {
		this.mEngineType = engineType;
	}

	public long getSynthesizeId() {
		return mSynthesizeId;
	}

	public void setSynthesizeId(long synthesizeId) {
		this.mSynthesizeId = synthesizeId;
	}
	
	public boolean isEnableSpeedRate() {
		return mEnableSpeedRate;
	}

	public void setEnableSpeedRate(boolean enableSpeedRate) {
		this.mEnableSpeedRate = enableSpeedRate;
	}		
	
	/**
	 * 预留参数
	 */
	public void setParameter(String key,String value){
		// Null or empty keys are ignored. A repeated key replaces the earlier value, and a null
		// value is stored as given.
		if(!TextUtils.isEmpty(key)){
			mExtraParamMap.put(key, value);
		}
	}
	
	/**
	 * 获取预留参数
	 */
	public Map<String, String> getExtraParamMap(){
		// Returns the live map, not a copy, so changes made by the caller alter these parameters.
		return mExtraParamMap;
	}
	@Override
	public String toString() {
		// The extra parameter map is left out of this text.
		return "SynthesizeParams{" +
				"mContent='" + mContent + '\'' +
				", mEngine='" + mEngine + '\'' +
				", mRole='" + mRole + '\'' +
				", mEngineType='" + mEngineType + '\'' +
				", mSpeed=" + mSpeed +
				", mSynthesizeId=" + mSynthesizeId +
				", mEnableSpeedRate=" + mEnableSpeedRate +
				'}';
	}
}
