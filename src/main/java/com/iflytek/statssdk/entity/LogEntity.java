/*
 * Holds one statistics log record and renders it as a JSON string through toString. The control
 * code falls back to the event type when none was set. Timely and importance values pass through
 * LevelCodec both when stored and when read back, so callers always see codec output rather than
 * the raw argument.
 */
package com.iflytek.statssdk.entity;

import android.text.TextUtils;

import com.iflytek.common.util.time.TimeUtils;
import com.iflytek.statssdk.policy.LevelCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计日志实体
 */
public class LogEntity {

    /**
     * Not written by toString; only the fields below appear in the JSON.
     */
    public int id;
    public String eventType; // 事件类型
    /**
     * 控制码
     */
    private String controlCode; // 控制码
    private int timely; // 实时性
    private int importance; // 重要性
    /**
     * 日志类型name
     */
    public String eventName; // 事件名
    /**
     * 日志次数
     */
    public int count;
    public String logData; //日志内容
    /**
     * 日志时间
     */
    public long time;

    public LogEntity() {
    }

    public LogEntity(String eventType, String eventName, int count,
                     String logData) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.count = count;
        this.logData = logData;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventType", this.eventType);
            // Uses getControlCode, so a record with no control code reports its eventType as
            // ctrlCode, e.g. eventType "a1" with no control code gives "ctrlCode":"a1".
            json.put("ctrlCode", getControlCode());
            if (!TextUtils.isEmpty(this.eventName)) {
                json.put("eventName", this.eventName);
            }
            // Zero or negative counts are left out of the JSON entirely rather than written as 0.
            if (this.count > 0) {
                json.put("count", this.count);
            }
            if (!TextUtils.isEmpty(this.logData)) {
                json.put("logData", this.logData);
            }
            // Written as a millisecond-precision date string, not the raw epoch value; a time of 0
            // still produces a formatted date.
            json.put("time", TimeUtils.getSimpleDateFormatTime("yyyy-MM-dd HH:mm:ss.SSS", this.time));
        } catch (JSONException e) {
        }

        // A JSONException is swallowed, so this returns whatever keys were added before the
        // failure and never throws.
        return json.toString();
    }

    @Override
    public int hashCode() {
        // Identity-based like Object's; equals is not overridden either, so two records with equal
        // fields are distinct keys.
        return super.hashCode();
    }

    public String getControlCode() {
        return this.controlCode == null ? this.eventType : this.controlCode;
    }

    public void setControlCode(String ctrlCode) {
        this.controlCode = ctrlCode;
    }

    public int getTimely() {
        return LevelCodec.timely(this.timely);
    }

    public void setTimely(int timely) {
        this.timely = LevelCodec.timely(timely);
    }

    public int getImportance() {
        return LevelCodec.importance(this.importance);
    }

    public void setImportance(int importance) {
        this.importance = LevelCodec.importance(importance);
    }

}
