/*
 * One sub-task of a voice training task, identified by a task id and a type code: 0 for TTS, 1 for
 * voice change. It also carries a row id, creation time, user id and group id. The getter and
 * setter pairs keep the field's m prefix in their names, and setters are how DebugActivity fills
 * instances. Serializable is used with a fixed version id.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class VoiceTrainSubTask implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized sub-tasks readable after compatible changes to
     * this class. Without it the JVM derives an id from the class shape, and deserialization fails
     * on mismatch.
     */
    public static final long serialVersionUID = 536871008;

    public static final int TASK_TYPE_TTS = 0;
    public static final int TASK_TYPE_CHANGE_VOICE = 1;

    public Long mId;
    public String mTaskId;
    public int mType;
    public long mCreateTime;
    public String mUserId;
    public Long mGroupId;

    /**
     * Sets only the task id and type. mId and mGroupId stay null, mCreateTime stays 0 and mUserId
     * stays null.
     */
    public VoiceTrainSubTask(String taskId, int type) {
        this.mTaskId = taskId;
        this.mType = type;
    }

    /**
     * Full constructor that sets every field, including the boxed row and group ids, which may be
     * null.
     */
    public VoiceTrainSubTask(Long id, String taskId, int type, long createTime, String userId, Long gorupId) {
        this.mId = id;
        this.mTaskId = taskId;
        this.mType = type;
        this.mCreateTime = createTime;
        this.mUserId = userId;
        this.mGroupId = gorupId;
    }

    /**
     * No-argument constructor; all fields start at null or 0 until setters fill them.
     */
    public VoiceTrainSubTask() {
    }

    public Long getMId() {
        return mId;
    }

    public void setMId(Long mId) {
        this.mId = mId;
    }

    public String getMTaskId() {
        return mTaskId;
    }

    public void setMTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }

    public int getMType() {
        return mType;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }

    public long getMCreateTime() {
        return mCreateTime;
    }

    public void setMCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getMUserId() {
        return mUserId;
    }

    public void setMUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    @Override
    public String toString() {
        return "VoiceTrainSubTask{" +
                "mId=" + mId +
                ", mTaskId='" + mTaskId + '\'' +
                ", mType=" + mType +
                ", mCreateTime=" + mCreateTime +
                ", mUserId='" + mUserId + '\'' +
                ", mGroupId=" + mGroupId +
                '}';
    }

    public Long getMGroupId() {
        return mGroupId;
    }

    public void setMGroupId(Long mGroupId) {
        this.mGroupId = mGroupId;
    }
}
