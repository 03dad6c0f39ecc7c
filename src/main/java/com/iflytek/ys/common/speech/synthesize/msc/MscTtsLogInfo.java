/*
 * Plain record of one cloud synthesis run, filled by MscTtsLogHelper and passed on as an
 * AbsLogInfo. Times are epoch milliseconds from System.currentTimeMillis, and the use time is
 * derived from start and end rather than stored. Each field holds what its setter was given, and
 * unset fields stay 0 or null.
 */
package com.iflytek.ys.common.speech.synthesize.msc;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;

/**
 * <pre>
 * Log info for MSC TTS. Filed descriptions:
 * start_time:开始时间
 * end_time:结束时间
 * use_time:使用时间
 * retstatus: 该次合成是否成功
 * ret_code: 错误码
 * info_length: 合成内容的长度
 * first_ret_time：合成内容返回的第一条数据的时间（可以用来统计从发起合成到第一条数据到达的时延）
 * role:合成发音人名
 * speed:合成语速
 * apn:当前的网络类型
 * sid:会话标识
 * </pre>
 * @hide
 */
public class MscTtsLogInfo extends AbsLogInfo {
    /**
     * Log tag
     */
    private static final String TAG = "MscTtsLogInfo";
    private long mStartTime;
    private long mEndTime;
    private String mRetstatus;
    private String mRetCode;
    /**
     * Byte length of the synthesized text as passed in by the helper.
     */
    private long mInfoLength;
    /**
     * Time the first audio chunk arrived; it stays 0 if no chunk was seen.
     */
    private long mFirstRetTime;
    private String mRole;
    private int mSpeed;
    private String mApn;
    /**
     * Session id, present only when the synthesizer reported a non-empty one on the first chunk.
     */
    private String mSid;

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

    /**
     * Derived on each call, e.g. start 1000 and end 1350 give 350; if the end is still 0 while the
     * start is 1000, the difference is -1000 and is clamped to 0.
     */
    public long getUseTime() {
        long useTime = mEndTime - mStartTime;
        return useTime >= 0 ? useTime : 0;
    }

    public String getRetstatus() {
        return mRetstatus;
    }

    public void setRetstatus(String retstatus) {
        this.mRetstatus = retstatus;
    }

    public String getRetCode() {
        return mRetCode;
    }

    public void setRetCode(String retCode) {
        this.mRetCode = retCode;
    }

    public long getInfoLength() {
        return mInfoLength;
    }
    public void setInfoLength(long infoLength) {
        this.mInfoLength = infoLength;
    }

    public long getFirstRetTime() {
        return mFirstRetTime;
    }

    public void setFirstRetTime(long firstRetTime) {
        this.mFirstRetTime = firstRetTime;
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

    public String getApn() {
        return mApn;
    }

    public void setApn(String apn) {
        this.mApn = apn;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        this.mSid = sid;
    }

    @Override
    public String toString() {
        // The derived use time is printed alongside the stored fields.
        return "MscTtsLogInfo{" +
                "mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mUseTime=" + getUseTime() +
                ", mRetstatus='" + mRetstatus + '\'' +
                ", mRetCode='" + mRetCode + '\'' +
                ", mInfoLength=" + mInfoLength +
                ", mFirstRetTime=" + mFirstRetTime +
                ", mRole='" + mRole + '\'' +
                ", mSpeed=" + mSpeed +
                ", mApn='" + mApn + '\'' +
                ", mSid='" + mSid + '\'' +
                '}';
    }
}
