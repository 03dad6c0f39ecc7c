/*
 * Mutable bean for one trained voice. It holds identifiers that tie the voice to its task, batch
 * and user, along with its vcn, display name, training result, validity window, creation and
 * update times, and a listening URL. Each setter stores its value without validation. Unset fields
 * read as null or 0, so a 0 here may mean either "never filled" or a real zero.
 */
package com.iflytek.voiceplatform.entities;

/**
 * 用户训练出的一个声音及其训练结果（train_ret）。
 */
public class UserVoice {
    private String voiceId;
    private int voiceType;
    private String taskId;
    private String batchId;
    private String userId;
    private String vcn;
    private String voiceName;
    /**
     * Stored as the raw integer the producer supplied; nothing in this class maps it to success or
     * failure.
     */
    private int trainRet;
    /**
     * This bound and validEndTime are independent longs, and nothing checks that the start
     * precedes the end.
     */
    private long validStartTime;
    private long validEndTime;
    /**
     * The creation and update times are likewise plain longs and are never compared with each
     * other.
     */
    private long createdTime;
    private long updatedTime;
    /**
     * Kept as a plain string, not parsed or checked as a URL.
     */
    private String listenUrl;

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public int getTrainRet() {
        return trainRet;
    }

    public void setTrainRet(int trainRet) {
        this.trainRet = trainRet;
    }

    public long getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(long validStartTime) {
        this.validStartTime = validStartTime;
    }

    public long getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }
}
