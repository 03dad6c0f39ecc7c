/*
 * Holds the state that download and upload tasks share, stored as columns through CacheSupport:
 * byte counts, status, error code and detail, ETag, retry count, type, URL, title, flag bits, file
 * name, specified path and an extra Bundle. One int, mFlag, packs several options: bit 1
 * visibility, 2 install, 4 delete-from-cache, 8 range, 0x10 cover, and bits 0x60 the network type.
 * The extra Bundle is kept in memory next to a marshalled byte form. setExtra writes both, and
 * getExtra decodes the bytes on demand.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.os.Bundle;
import android.os.Parcel;

import com.iflytek.drip.filetransfersdk.cache.annotation.Column;
import com.iflytek.drip.filetransfersdk.cache.core.CacheSupport;

/**
 * filetransfersdk
 * <p>
 * CommonInfo
 */

public abstract class CommonInfo extends CacheSupport {

    @Column(name = "total_length")
    protected long mTotalBytes;

    @Column(name = "current_length")
    protected long mCurrentBytes;

    @Column(name = "status")
    protected int mStatus;

    /**
     * Starts at -1 rather than 0.
     */
    @Column(name = "error_code")
    protected int mErrorCode = -1;

    @Column(name = "error_detail")
    protected String mErrorDetail;

    @Column(name = "etag")
    protected String mETag;

    @Column(name = "retry_cnt")
    protected int mRetryCnt;

    @Column(name = "type")
    protected int mType;

    @Column(name = "desc")
    protected String mDesc;

    @Column(name = "url")
    protected String mUrl;

    @Column(name = "title")
    protected String mTitle;

    @Column(name = "flag")
    protected int mFlag;

    @Column(name = "file_name")
    protected String mFileName;

    @Column(name = "last_download")
    protected long mLastDownloadTime;

    protected boolean mRecoverInWifi;

    /**
     * Only mExtraInByte is stored. This decoded Bundle is rebuilt from it by getExtra.
     */
    protected Bundle mExtra;

    @Column(name = "extra")
    protected byte[] mExtraInByte;

    @Column(name = "specified_path")
    protected String mSpecifiedPath;

    /**
     * 设置当前下载/上传了多少字节
     *
     * @param currentBytes
     */
    public void setCurrentBytes(long currentBytes) {
        mCurrentBytes = currentBytes;
    }

    /**
     * 获取当前下载/上传了多少字节
     *
     * @return
     */
    public long getCurrentBytes() {

        return mCurrentBytes;
    }

    /**
     * 设置错误码
     *
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {

        mErrorCode = errorCode;
    }

    /**
     * 获取错误码
     *
     * @return
     */
    public int getErrorCode() {

        return mErrorCode;
    }

    public String getErrorDetail() {

        return mErrorDetail;
    }

    public void setErrorDetail(String errorDetail) {

        mErrorDetail = errorDetail;
    }

    public String getFileName() {

        return mFileName;
    }

    public void setFileName(final String fileName) {

        mFileName = fileName;
    }

    /**
     * 获取描述
     *
     * @return
     */
    public String getDesc() {

        return mDesc;
    }

    /**
     * 设置描述
     *
     * @param description
     */
    public void setDesc(String description) {
        mDesc = description;
    }

    /**
     * 需要保存的文件路径
     *
     * @return
     */
    public String getSpecifiedPath() {
        return mSpecifiedPath;
    }

    /**
     * 设置保存文件路径
     *
     * @param specifiedPath
     */
    public void setSpecifiedPath(String specifiedPath) {
        mSpecifiedPath = specifiedPath;
    }

    /**
     * 设置重新下载次数
     *
     * @param retryCnt
     */
    public void setRetryCnt(int retryCnt) {

        mRetryCnt = retryCnt;
    }

    /**
     * 获取重新下载次数
     *
     * @return
     */
    public int getRetryCnt() {

        return mRetryCnt;
    }

    /**
     * 设置下载状态
     *
     * @param status
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 获取下载状态
     *
     * @return
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 设置总字节数
     *
     * @param bytes
     */
    public void setTotleBytes(long bytes) {

        mTotalBytes = bytes;
    }

    /**
     * 获取总字节数
     *
     * @return
     */
    public long getTotleBytes() {
        return mTotalBytes;
    }

    /**
     * 类型<br>
     * 作为通知的区分标识<br>
     * 如果不同类型的文件,作为的文件对前台提示时可根据此字段区分<br>
     *
     * @param type
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * 获取类型
     *
     * @return
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置URL
     *
     * @param url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 获取URL
     *
     * @return
     */
    public String getUrl() {
        return mUrl;
    }

    public void setETag(String eTag) {

        mETag = eTag;
    }

    public String getETag() {

        return mETag;
    }

    /**
     * 是否通知 <br>
     * true 显示上传或下载通知 false 不显示上传或下载通知
     *
     * @return
     */
    public boolean isVisibility() {
        // Tests bit 1 only. For example, flag 0x21 is visible and has network bits 0x20.
        return (mFlag & 1) == 1;
    }

    /**
     * title<br>
     * 用于通知栏显示
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * 获取title
     *
     * @return
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Range 方法断点下载
     */
    public boolean isRange() {
        return (mFlag & 8) == 8;
    }

    /**
     * 强制相同路径覆盖，否则重命名
     *
     * @return
     */
    public boolean isCover() {
        // Tests bit 0x10 (16).
        return (mFlag & 0x10) == 16;
    }

    /**
     * 是否自动安装
     *
     * @return
     */
    public boolean isInstall() {
        return (mFlag & 2) == 2;
    }

    /**
     * 删除缓存中数据
     *
     * @return
     */
    public boolean isDeleteDB() {
        return (mFlag & 4) == 4;
    }

    /**
     * 设置是否通知
     *
     * @param visibility
     *         true 显示通知 false 不显示通知
     */
    public void setVisibility(boolean visibility) {
        if (visibility) {
            // Only bit 1 changes and all other bits are kept. For example, 0x23 with visibility
            // off becomes 0x22.
            this.mFlag |= 1;
        } else {
            this.mFlag &= ~1;
        }
    }

    /**
     * 是否Wifi下下载,Mobile下下载,无限制下载
     */
    public int getSupportNetType() {
        // Returns the masked bits unshifted, so the result is 0, 0x20, 0x40 or 0x60.
        return this.mFlag & 0x60;
    }

    /**
     * 设置状态flag
     *
     * @param flag
     */
    public void setFlag(int flag) {
        // Replaces every bit, visibility included.
        this.mFlag = flag;
    }

    /**
     * 获取状态flag
     *
     * @return
     */
    public int getFlag() {
        return mFlag;
    }

    /**
     * 获取下载的最近时间
     *
     * @return
     */
    public long getLastDownloadTime() {

        return mLastDownloadTime;
    }

    /**
     * 设置下载的最近时间
     *
     * @param lastDownloadTime
     */
    public void setLastDownloadTime(long lastDownloadTime) {

        mLastDownloadTime = lastDownloadTime;
    }

    /**
     * 获取额外信息
     *
     * @return
     */
    public Bundle getExtra() {
        // Decodes lazily. If the stored bytes are null, mExtra stays null and this check repeats
        // on each call.
        if (null == mExtra) {
            setByteExtra(mExtraInByte);
        }
        return mExtra;
    }

    private void setByteExtra(byte[] data) {

        if (data == null) {
            mExtra = null;
        } else {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end, so it is reset to 0 before
                // readBundle.
                parcel.setDataPosition(0);
                mExtra = parcel.readBundle();
            } finally {
                if (null != parcel) {
                    // Returns the Parcel to its pool even if reading throws.
                    parcel.recycle();
                }
            }

        }
    }

    private byte[] getByteExtra() {

        if (null != mExtra) {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                mExtra.writeToParcel(parcel, 0);
                // The byte array is produced before the finally block recycles the Parcel.
                return parcel.marshall();
            } finally {
                parcel.recycle();
            }
        }
        return null;
    }

    /**
     * 设置额外信息
     *
     * @param extra
     */
    public void setExtra(Bundle extra) {
        mExtra = extra;
        // Keeps both forms in step. A null extra clears the stored bytes too.
        mExtraInByte = getByteExtra();
    }

    public boolean isRecoverInWifi() {

        return mRecoverInWifi;
    }

    public void setRecoverInWifi(boolean recover) {

        mRecoverInWifi = recover;
    }

}
