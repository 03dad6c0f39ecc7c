/*
 * A serializable record of one voice-training task: its id, creation time, user, batch id and
 * sub-tasks. The fields are public and also reached through getters and setters. The sub-task list
 * has no accessor, and the four-argument constructor leaves it null.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 一次声音训练任务，其子任务见VoiceTrainSubTask
 */
@Keep
public class VoiceTrainTask implements Serializable {

    /**
     * Stored tasks deserialize only while this fixed serialVersionUID still matches.
     */
    public static final long serialVersionUID = 536871009;

    public Long mId;
    public long mCreateTime;
    public String mUserId;
    public String mBatchId;
    public List<VoiceTrainSubTask> mSubTasks;

    public VoiceTrainTask(Long id, long createTime, String userId, String batchId) {
        this.mId = id;
        this.mCreateTime = createTime;
        this.mUserId = userId;
        this.mBatchId = batchId;
    }

    public VoiceTrainTask() {
    }

    public Long getMId() {
        return mId;
    }

    public void setMId(Long mId) {
        this.mId = mId;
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

    public String getMBatchId() {
        return mBatchId;
    }

    public void setMBatchId(String mBatchId) {
        this.mBatchId = mBatchId;
    }
}
