/*
 * Persisted record of one upload, mapped to the upload_task table through column annotations, that
 * adds resume state to the common transfer fields. That state is the bytes actually sent, the
 * file's modification time, an upload number and the comma-separated list of block numbers already
 * handed to requests. HttpUploadImpl loads these on start, clears them when isFileBeModified
 * reports a change, and raises realUploadSize as blocks complete.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.os.Bundle;

import com.iflytek.drip.filetransfersdk.cache.annotation.Column;
import com.iflytek.drip.filetransfersdk.cache.annotation.Table;
import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;

@Table(name = "upload_task")
public class UploadInfo extends CommonInfo {
    @Column(name = "real_upload_size")
    protected long realUploadSize;

    @Column(name = "file_modify_time")
    protected long fileModifyTime;              // 用于判断文件是否修改
    
    @Column(name = "file_upload_number")
    protected int uploadNumber;
    
    @Column(name = "already_upload_index")
    protected String alreadyUploadIndex;            // 已经上传的任务序列号


	public UploadInfo() {
	}

    /**
     * Copies every field one by one, but mETag is not copied, so that value is lost in the copy.
     */
    public UploadInfo(UploadInfo copy) {
        mDbId = copy.getDbId();
        mType = copy.getType();
        mTitle = copy.getTitle();
        mUrl = copy.getUrl();
        mFileName = copy.getFileName();
        mDesc = copy.getDesc();
        mSpecifiedPath = copy.getSpecifiedPath();
        mStatus = copy.getStatus();
        mTotalBytes = copy.getTotleBytes();
        mCurrentBytes = copy.getCurrentBytes();
        realUploadSize = copy.getRealUploadSize();
        fileModifyTime = copy.getFileModifyTime();
        uploadNumber = copy.getUploadNumber();
        mErrorCode = copy.getErrorCode();
        mErrorDetail = copy.getErrorDetail();
        mRetryCnt = copy.getRetryCnt();
        mLastDownloadTime = copy.getLastDownloadTime();
        mFlag = copy.getFlag();
        alreadyUploadIndex = copy.getAlreadyUploadIndex();
        setExtra(copy.getExtra());
    }

	/**
	 * Delegates to the full constructor with a null extra Bundle.
	 */
	public UploadInfo(long mDbId, int mType, String mTitle, String mUrl, String mFileName, String mDesc,
                      String mSpecifiedPath,int mStatus, int mErrorCode, String mErrorDetail, long mTotalBytes,
                      long mCurrentBytes,long realUploadSize,  long fileModifyTime, int uploadNumber ,
                      int mRetryCnt, long mLastDownloadTime,String mETag, String alreadyUploadIndex) {
		this(mDbId, mType, mTitle, mUrl, mFileName, mDesc,mSpecifiedPath, mStatus, mErrorCode, mErrorDetail, mTotalBytes,
				mCurrentBytes, realUploadSize, fileModifyTime ,uploadNumber,mRetryCnt, mLastDownloadTime,mETag,alreadyUploadIndex, null);
	}

	/**
	 * Assigns each argument directly, including mETag, and passes extra through setExtra.
	 */
	public UploadInfo(long mDbId, int mType, String mTitle, String mUrl, String mFileName, String mDesc,String mSpecifiedPath,
                        int mStatus, int mErrorCode, String mErrorDetail, long mTotalBytes, long mCurrentBytes, long realUploadSize,
                        long fileModifyTime , int uploadNumber, int mRetryCnt, long mLastDownloadTime, String mETag,
                        String alreadyUploadIndex, Bundle extra) {
		this.mDbId = mDbId;
		this.mType = mType;
		this.mTitle = mTitle;
		this.mUrl = mUrl;
		this.mFileName = mFileName;
		this.mDesc = mDesc;
        this.mSpecifiedPath = mSpecifiedPath;
		this.mStatus = mStatus;
		this.mTotalBytes = mTotalBytes;
		this.mCurrentBytes = mCurrentBytes;
		this.realUploadSize = realUploadSize;
		this.fileModifyTime = fileModifyTime;
		this.uploadNumber = uploadNumber;
		this.mErrorCode = mErrorCode;
		this.mErrorDetail = mErrorDetail;
		this.mETag = mETag;

		this.alreadyUploadIndex = alreadyUploadIndex;
		this.mRetryCnt = mRetryCnt;
		this.mLastDownloadTime = mLastDownloadTime;
		setExtra(extra);
	}

	public long getFileModifyTime() {
		return fileModifyTime;
	}
	
	/**
	 * True when either the modification time or the size differs from the record. Size is compared
	 * with the stored total, so a file grown from 409,600 to 409,601 bytes counts as modified even
	 * with the same timestamp.
	 */
	public boolean isFileBeModified(long fileModifyTime, long fileSize){
		if(fileModifyTime != this.fileModifyTime || getTotleBytes() != fileSize){
			return true;
		}else{
			return false;
		}
	}
	
	public void setFileModifyTime(long fileModifyTime) {
		this.fileModifyTime = fileModifyTime;
	}
	
	public int getUploadNumber() {
		return uploadNumber;
	}
	
	public void setUploadNumber(int uploadNumber) {
		this.uploadNumber = uploadNumber;
	}
	
	public long getRealUploadSize() {
		return realUploadSize;
	}
	
	public void setRealUploadSize(long realUploadSize) {
		this.realUploadSize = realUploadSize;
	}
	
	public String getAlreadyUploadIndex() {
		return alreadyUploadIndex;
	}
	
	public void setAlreadyUploadIndex(String alreadyUploadIndex) {
		this.alreadyUploadIndex = alreadyUploadIndex;
	}
}
