/*
 * Persists a download task in the download_task table. It adds the local file path, download file
 * name, MIME type, redirect URL and multi-thread progress text to the shared fields of CommonInfo.
 * A copy constructor duplicates another info field by field, and two full-field constructors build
 * one from explicit values, the shorter one passing no extra.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.os.Bundle;

import com.iflytek.drip.filetransfersdk.cache.annotation.Column;
import com.iflytek.drip.filetransfersdk.cache.annotation.Table;

@Table(name = "download_task")
public class DownloadInfo extends CommonInfo{

    @Column(name = "file_path")
    protected String mFilePath;

    @Column(name = "download_file_name")
    protected String mDownloadFileName;

    @Column(name = "mime_type")
    protected String mMimeType;

    /**
     * 附加信息，存放重定向后的URL
     */
    @Column(name = "additional_info")
    protected String mRedirectUrl;

    /**
     * 多线程下载的相关信息
     */
    @Column(name="download_task_multi_thread_info")
    protected String mDownloadTaskMultiThreadInfo;

    /**
     * 默认构造函数
     */
    public DownloadInfo(){}

    /**
     * 复制一个DownloadInfo
     *
     * @param info
     *         源
     */
    public DownloadInfo(final DownloadInfo info) {
        // Copies each field in turn. The specified path is read from the field directly because
        // the class has direct access to it.
        super.mDbId = info.getDbId();
        super.mType = info.getType();
        super.mTitle = info.getTitle();
        super.mUrl = info.getUrl();
        this.mFilePath = info.getFilePath();
        super.mFileName = info.getFileName();
        this.mDownloadFileName = info.getmDownloadFileName();
        super.mDesc = info.getDesc();
        super.mSpecifiedPath = info.mSpecifiedPath;
        this.mMimeType = info.getMimeType();
        super.mStatus = info.getStatus();
        super.mTotalBytes = info.getTotleBytes();
        super.mCurrentBytes = info.getCurrentBytes();
        super.mErrorCode = info.getErrorCode();
        super.mErrorDetail = info.getErrorDetail();
        super.mETag = info.getETag();
        super.mRetryCnt = info.getRetryCnt();
        this.mRedirectUrl = info.getRedirectUrl();
        super.mLastDownloadTime = info.getLastDownloadTime();
        // The flag is copied whole, so visibility, network type and the other option bits carry
        // over.
        super.mFlag = info.getFlag();
        this.mDownloadTaskMultiThreadInfo = info.getDownloadTaskMultiThreadInfo();
        // getExtra decodes the source's bytes if needed. setExtra then stores the same Bundle
        // instance and marshals fresh bytes for the copy.
        setExtra(info.getExtra());
    }

    public DownloadInfo(long dbId, int type,String title, String url, String filePath,
                        String fileName,String downloadFileName,
                        String desc, String mSpecifiedPath, String mimeType, int
                                status, int errorCode, String errorDetail,
                        long totalBytes, long currentBytes, String eTag,
                        int retryCnt,
                        String redirectUrl,String downloadTaskMultiThreadInfo, long modified_date) {
        // Delegates with a null extra, so the stored extra bytes are null too.
        this(dbId,type,title,url,filePath,fileName,downloadFileName,desc,mSpecifiedPath,mimeType,status,errorCode,errorDetail,totalBytes,currentBytes,eTag,retryCnt,redirectUrl,downloadTaskMultiThreadInfo,modified_date,null);
    }

    public DownloadInfo(long dbId, int type,String title, String url, String filePath,
                        String fileName,String downloadFileName,
                        String desc, String mSpecifiedPath, String mimeType, int
                                status, int errorCode, String errorDetail,
                        long totalBytes, long currentBytes, String eTag,
                        int retryCnt,
                        String redirectUrl,String downloadTaskMultiThreadInfo, long modified_date, Bundle extra) {
        // mFlag is not assigned here. It stays 0 (invisible, no network bits) until setFlag or
        // setVisibility is called.
        this.mDbId = dbId;
        this.mType = type;
        this.mTitle = title;
        this.mUrl = url;
        this.mFilePath = filePath;
        this.mFileName = fileName;
        this.mDownloadFileName = downloadFileName;
        this.mDesc = desc;
        this.mSpecifiedPath = mSpecifiedPath;
        this.mMimeType = mimeType;
        this.mStatus = status;
        this.mTotalBytes = totalBytes;
        this.mCurrentBytes = currentBytes;
        this.mErrorCode = errorCode;
        this.mErrorDetail = errorDetail;
        this.mETag = eTag;
        this.mRetryCnt = retryCnt;
        this.mRedirectUrl = redirectUrl;
        // modified_date becomes the last download time.
        this.mLastDownloadTime = modified_date;
        this.mDownloadTaskMultiThreadInfo = downloadTaskMultiThreadInfo;
        // Sets the Bundle and its marshalled bytes together.
        setExtra(extra);
    }

    /**
     * 设置下载到本地文件路径
     *
     * @param path
     */
    public void setFilePath(String path) {
        mFilePath = path;
    }

    /**
     * 获取下载到本地文件路径
     *
     * @return
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 设置返回的文件格式
     *
     * @param type
     */
    public void setMimeType(String type) {
        this.mMimeType = type;
    }

    /**
     * 获取返回的文件格式
     *
     * @return
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * 附加信息，存放重定向后的URL
     *
     * @return
     */
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * 附加信息，存放重定向后的URL
     *
     * @param url
     */
    public void setRedirectUrl(String url) {
        mRedirectUrl = url;
    }

    /**
     * 下载的文件名
     *
     * @return
     */
    public String getmDownloadFileName() {
        // Returns the stored download file name, which is separate from mFileName in CommonInfo.
        return mDownloadFileName;
    }

    /**
     *  下载设置文件名
     *
     * @param mDownloadFileName
     */
    public void setmDownloadFileName(String mDownloadFileName) {
        this.mDownloadFileName = mDownloadFileName;
    }

    /**
     * 多线程下载的相关信息
     *
     * @return
     */
    public String getDownloadTaskMultiThreadInfo() {
        return mDownloadTaskMultiThreadInfo;
    }

    /**
     * 多线程下载的相关信息
     *
     * @param mDownloadTaskMultiThreadInfo
     */
    public void setDownloadTaskMultiThreadInfo(String mDownloadTaskMultiThreadInfo) {
        this.mDownloadTaskMultiThreadInfo = mDownloadTaskMultiThreadInfo;
    }
}
