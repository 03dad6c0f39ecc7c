/*
 * Holds a user's total and remaining training counts. Both start at 0, and the setters store any
 * value without checking that the remaining count stays within the total.
 */
package com.iflytek.voiceplatform.entities;

/**
 * 用户的训练权限：总训练次数与剩余次数。
 */
public class TrainAuthority {
    private int trainTotalTimes;
    private int trainLeftTimes;

    public int getTrainTotalTimes() {
        return trainTotalTimes;
    }

    public void setTrainTotalTimes(int trainTotalTimes) {
        this.trainTotalTimes = trainTotalTimes;
    }

    public int getTrainLeftTimes() {
        return trainLeftTimes;
    }

    public void setTrainLeftTimes(int trainLeftTimes) {
        this.trainLeftTimes = trainLeftTimes;
    }
}
