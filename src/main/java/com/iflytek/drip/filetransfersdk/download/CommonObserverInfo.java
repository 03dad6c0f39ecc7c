/*
 * Holds a snapshot of one transfer's metadata and progress (type, URL, title, byte counts, status,
 * error, network type and extras) in a Parcelable form that can be passed between Android
 * components. It can be filled from an owner info object, copied from another snapshot, or rebuilt
 * from a Parcel. writeToParcel writes the shared fields in the same order the Parcel constructor
 * reads them, then hands the rest to writeExtraToParcel. Subclasses add their own fields through
 * that hook and must read them back after calling the Parcel constructor.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;

public abstract class CommonObserverInfo<Common_Info extends CommonInfo> implements Parcelable {

    // 下载类型
    protected int mType;

    // 当前下载的总文件大小
    protected long mTotalBytes;

    // 当前已下载的文件大小
    protected long mCurrentBytes;

    // 标题
    protected String mTitle;

    // 下载路径
    protected String mUrl;

    // 描述信息
    protected String mDesc;

    //下载状态
    protected int mStatus;

    //错误状态
    protected int mErrorCode;

    // 错误异常信息
    protected String mErrorDetail;

    // 是否可见
    protected boolean mVisibility;

    // 是否可断点续传
    protected boolean mRange;

    // 下载时指定的网络类型
    protected int mNet;

    // 最后下载时间
    protected long mLastDownloadTime;

    // 指定下载的文件路径和文件名
    protected String mSpecifiedPath;

    // 附带消息
    protected Bundle mExtra;

    // 所有者的信息
    protected Common_Info mCommon_info;

    /**
     * Status and error code start at -1 rather than Java's default 0; every other field keeps its
     * default until set.
     */
    public CommonObserverInfo() {
        mErrorCode = -1;
        mStatus = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either order
     * without the other shifts every later field. Booleans travel as ints, where only 1 means
     * true. The owner object is not part of the Parcel, so it stays null here.
     */
    public CommonObserverInfo(Parcel in) {
        mErrorCode = -1;
        mStatus = -1;
        mType = in.readInt();
        mTitle = in.readString();
        mUrl = in.readString();
        mSpecifiedPath = in.readString();
        mDesc = in.readString();
        mStatus = in.readInt();
        mTotalBytes = in.readLong();
        mCurrentBytes = in.readLong();
        mErrorCode = in.readInt();
        mErrorDetail = in.readString();
        mRange = in.readInt() == 1;
        mVisibility = in.readInt() == 1;
        mExtra = in.readBundle();
        mNet = in.readInt();
        mLastDownloadTime = in.readLong();
    }

    /**
     * Copies field by field from another snapshot, but not its owner object; the extras Bundle is
     * the same instance, so changes to it show in both snapshots.
     */
    public CommonObserverInfo(CommonObserverInfo downloadObserverInfo) {
        mErrorCode = -1;
        mStatus = -1;
        this.mType = downloadObserverInfo.getType();
        this.mTitle = downloadObserverInfo.getTitle();
        this.mUrl = downloadObserverInfo.getUrl();
        this.mSpecifiedPath = downloadObserverInfo.getSpecifiedPath();
        this.mDesc = downloadObserverInfo.getDesc();
        this.mStatus = downloadObserverInfo.getStatus();
        this.mTotalBytes = downloadObserverInfo.getTotleBytes();
        this.mCurrentBytes = downloadObserverInfo.getCurrentBytes();
        this.mErrorCode = downloadObserverInfo.getErrorCode();
        this.mErrorDetail = downloadObserverInfo.getErrorDetail();
        this.mRange = downloadObserverInfo.isRange();
        this.mVisibility = downloadObserverInfo.isVisibility();
        this.mExtra = downloadObserverInfo.getExtra();
        this.mLastDownloadTime = downloadObserverInfo.getLastDownloadTime();
        this.mNet = downloadObserverInfo.getNetType();
    }

    /**
     * Delegates to setCommon_Info, which both keeps the owner and copies its current values.
     */
    public CommonObserverInfo(Common_Info downloadInfo) {
        mErrorCode = -1;
        mStatus = -1;
        setCommon_Info(downloadInfo);
    }

    //获取所有者信息
    public Common_Info getCommon_info() {
        return mCommon_info;
    }

    /**
     * Overwrites every shared field from the owner and keeps the owner reference; later changes to
     * the owner are not reflected until this is called again. The network type comes from
     * getSupportNetType.
     */
    public void setCommon_Info(Common_Info inforOwner) {
        this.mCommon_info = inforOwner;
        this.mType = inforOwner.getType();
        this.mTitle = inforOwner.getTitle();
        this.mUrl = inforOwner.getUrl();
        this.mSpecifiedPath = inforOwner.getSpecifiedPath();
        this.mDesc = inforOwner.getDesc();
        this.mStatus = inforOwner.getStatus();
        this.mTotalBytes = inforOwner.getTotleBytes();
        this.mCurrentBytes = inforOwner.getCurrentBytes();
        this.mErrorCode = inforOwner.getErrorCode();
        this.mErrorDetail = inforOwner.getErrorDetail();
        this.mRange = inforOwner.isRange();
        this.mVisibility = inforOwner.isVisibility();
        this.mExtra = inforOwner.getExtra();
        this.mLastDownloadTime = inforOwner.getLastDownloadTime();
        this.mNet = inforOwner.getSupportNetType();
    }

    public String getSpecifiedPath() {
        return mSpecifiedPath;
    }

    public void setSpecifiedPath(String specifiedPath) {
        this.mSpecifiedPath = specifiedPath;
    }

    //目前已下载文件大小，单位：byte
    public void setCurrentBytes(long currentBytes) {
        this.mCurrentBytes = currentBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    //错误码
    public void setErrorCode(int errCode) {
        this.mErrorCode = errCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDetail() {
        return mErrorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.mErrorDetail = errorDetail;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    //下载状态
    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    //设置下载文件大小，单位：byte
    public void setTotleBytes(long totleBytes) {
        this.mTotalBytes = totleBytes;
    }

    public long getTotleBytes() {
        return mTotalBytes;
    }

    //下载类型
    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    //文件下载地址
    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    //标题
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    // 最后下载时间
    public long getLastDownloadTime() {
        return mLastDownloadTime;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        mLastDownloadTime = lastDownloadTime;
    }

    // 是否可见
    public boolean isVisibility() {
        return mVisibility;
    }

    public void setVisibility(boolean mVisibility) {
        this.mVisibility = mVisibility;
    }

    // 是否可断点续传
    public boolean isRange() {
        return mRange;
    }

    public void setRange(boolean range) {
        mRange = range;
    }

    // 获取下载时指定的网络类型
    public int getNetType() {
        return mNet;
    }

    //设置下载时指定的网络类型
    public void setNetType(int net) {
        mNet = net;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    public void setExtra(Bundle extra) {
        mExtra = extra;
    }

    // 提供计算下载百分比
    public int getPercent() {
        // Returns a whole percent, truncated toward zero, and a zero total returns 0 to avoid
        // dividing by zero; for example, 512 of 2048 bytes gives 25, and 1 of 3 gives 33.
        if (mTotalBytes == 0)
            return 0;
        return (int)((1.0D * mCurrentBytes / mTotalBytes) * 100D);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mSpecifiedPath);
        dest.writeString(mDesc);
        dest.writeInt(mStatus);
        dest.writeLong(mTotalBytes);
        dest.writeLong(mCurrentBytes);
        dest.writeInt(mErrorCode);
        dest.writeString(mErrorDetail);
        dest.writeInt(mRange ? 1 : 0);
        dest.writeInt(mVisibility ? 1 : 0);
        dest.writeBundle(mExtra);
        dest.writeInt(mNet);
        dest.writeLong(mLastDownloadTime);
        // Called last, so subclass fields always follow the shared ones in the Parcel.
        writeExtraToParcel(dest, flags);
    }

    /**
     * Subclasses write their own fields here, in the order their Parcel constructor reads them
     * after super(in).
     */
    protected abstract void writeExtraToParcel(Parcel dest, int flags);

}
