/*
 * Parses a JSON log string from the engine into typed fields for reporting. String fields are
 * copied directly, and numeric fields are parsed from their string form only when non-empty. Any
 * exception during parsing is swallowed: fields read before the failure keep their values and the
 * rest stay at their defaults.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.core.util.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DripTtsLogInfo extends AbsLogInfo implements Serializable {

	/**
	 * Not filled from the JSON; set only through setAppId.
	 */
	private String mAppId;
	private String mSessionId; // 会话id
	private String mRetStatus; // 状态码
	private String mRetCode; // 结果码
	/**
	 * Filled from the "firsttime" key, separately from mFirstDataTime ("firstdatatime").
	 */
	private long mFirstTime;
	private long mFirstDataTime; // 收到首数据耗时
	private long mStartTime; // 开始时间
	private long mEndTime; // 结束时间
	private String mRole; // 合成用的角色名
	private int mSpeed; // 语速
	private long mUseTime; // 总合成用时
	private int mRequestSize; // 请求大小
	private String mErrorMsg; // 错误信息
	private String mEnt;

	/**
	 * A null or empty logStr leaves every field at its default, null or 0.
	 */
	public DripTtsLogInfo(String logStr) {
		if (!StringUtils.isEmpty(logStr)) {
			try {
				JSONObject jobj = new JSONObject(logStr);
				// optString returns "" for a missing key, so sid, retcode, retstatus and role
				// become "" rather than null. errormsg and ent are set only when non-empty, so
				// they stay null. Keys are read in this order, and an exception at one key stops
				// all later ones; for example, a bad starttime leaves endtime through ent unset.
				setSessionId(jobj.optString("sid"));
				setRetCode(jobj.optString("retcode"));
				setRetStatus(jobj.optString("retstatus"));
				// optString turns a JSON number into its text, so "firsttime": 120 and
				// "firsttime": "120" both give 120. A value such as "12.5" makes Long.parseLong
				// throw, which ends parsing.
				String t = jobj.optString("firsttime");
				if (!StringUtils.isEmpty(t)) {
					setFirstTime(Long.parseLong(t));
				}
				t = jobj.optString("firstdatatime");
				if (!StringUtils.isEmpty(t)) {
					setFirstDataTime(Long.parseLong(t));
				}
				t = jobj.optString("starttime");
				if (!StringUtils.isEmpty(t)) {
					setStartTime(Long.parseLong(t));
				}
				t = jobj.optString("endtime");
				if (!StringUtils.isEmpty(t)) {
					setEndTime(Long.parseLong(t));
				}
				setRole(jobj.optString("role"));
				t = jobj.optString("usetime");
				if (!StringUtils.isEmpty(t)) {
					setUseTime(Long.parseLong(t));
				}
				// reqsize and speed are parsed as int, so a value outside the int range throws and
				// stops the remaining keys.
				t = jobj.optString("reqsize");
				if (!StringUtils.isEmpty(t)) {
					setRequestSize(Integer.parseInt(t));
				}
				t = jobj.optString("speed");
				if (!StringUtils.isEmpty(t)) {
					setSpeed(Integer.parseInt(t));
				}
				t = jobj.optString("errormsg");
				if (!StringUtils.isEmpty(t)) {
					setErrorMsg(t);
				}
				t = jobj.optString("ent");
				if (!StringUtils.isEmpty(t)) {
					setEnt(t);
				}

			} catch (Exception e) {

			}

		}
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String uuid) {
		this.mSessionId = uuid;
	}

	public String getRetStatus() {
		return mRetStatus;
	}

	public void setRetStatus(String retStatus) {
		this.mRetStatus = retStatus;
	}

	public String getRetCode() {
		return mRetCode;
	}

	public void setRetCode(String retCode) {
		this.mRetCode = retCode;
	}

	public long getFirstTime() {
		return mFirstTime;
	}

	public void setFirstTime(long firstTime) {
		this.mFirstTime = firstTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public String getRole() {
		return mRole;
	}

	public void setRole(String voicer) {
		this.mRole = voicer;
	}

	public int getSpeed() {
		return mSpeed;
	}

	public void setSpeed(int speed) {
		this.mSpeed = speed;
	}

	public long getUseTime() {
		return mUseTime;
	}

	public void setUseTime(long useTime) {
		this.mUseTime = useTime;
	}

	public int getRequestSize() {
		return mRequestSize;
	}

	public void setRequestSize(int reqSize) {
		this.mRequestSize = reqSize;
	}

	public long getFirstDataTime() {
		return mFirstDataTime;
	}

	public void setFirstDataTime(long firstDataTime) {
		this.mFirstDataTime = firstDataTime;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setErrorMsg(String mErrorMsg) {
		this.mErrorMsg = mErrorMsg;
	}

	public String getEnt() {
		return mEnt;
	}

	public void setEnt(String mEnt) {
		this.mEnt = mEnt;
	}

	/**
	 * Lists every field, including mAppId, which the parser never fills.
	 */
	@Override
	public String toString() {
		return "DripTtsLogInfo{" +
				"mAppId='" + mAppId + '\'' +
				", mSessionId='" + mSessionId + '\'' +
				", mRetStatus='" + mRetStatus + '\'' +
				", mRetCode='" + mRetCode + '\'' +
				", mFirstTime=" + mFirstTime +
				", mFirstDataTime=" + mFirstDataTime +
				", mStartTime=" + mStartTime +
				", mEndTime=" + mEndTime +
				", mRole='" + mRole + '\'' +
				", mSpeed=" + mSpeed +
				", mUseTime=" + mUseTime +
				", mRequestSize=" + mRequestSize +
				", mErrorMsg=" + mErrorMsg +
				", mEnt=" + mEnt +
				'}';
	}
}
