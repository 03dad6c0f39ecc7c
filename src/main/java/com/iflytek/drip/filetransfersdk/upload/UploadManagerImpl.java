/*
 * Adapts CommonTaskManager to uploads. The startUpload calls feed the base class's startDownload.
 * Each overridden hook casts to UploadInfo or UploadObserverInfo and routes to a small protected
 * helper. The local file's specified path serves as the map key for tasks and observer info, and
 * UploadTaskCache persists the records. Several download-oriented hooks (file path, MIME type,
 * ETag writes, total size, temp path) do nothing or return null.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.download.CommonNotification;
import com.iflytek.drip.filetransfersdk.download.CommonObserverInfo;
import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;
import com.iflytek.drip.filetransfersdk.download.impl.CommonTaskManager;
import com.iflytek.drip.filetransfersdk.download.impl.ObjectCache;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnTaskListener;
import com.iflytek.drip.filetransfersdk.http.factory.HttpRequestFactory2;
import com.iflytek.drip.filetransfersdk.http.common.CommonHttpRequest;
import com.iflytek.drip.filetransfersdk.http.common.HttpRequestCallback;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;

import java.io.File;

/**
 * 实现基类中的抽象方法
 */
public class UploadManagerImpl extends CommonTaskManager<UploadObserverInfo, OnTaskListener<UploadObserverInfo>>
        implements UploadManager {

    /**
     * Optional, possibly null; when set, it configures every uploader built in createHttpUpload.
     */
    private UploadRequestParams uploadRequestParams;

    /**
     * Without request params, uploaders keep the factory's default listener and request method.
     */
    public UploadManagerImpl(Context context, NotificationConfig config) {
        this(context, null, config);
    }

    public UploadManagerImpl(Context context, UploadRequestParams uploadRequestParams,
                             NotificationConfig config) {
        super(context, config);
        this.uploadRequestParams = uploadRequestParams;
    }

    /**
     * 实现UploadManager接口的方法
     * @param url 上传地址
     * @param specifiedPath 待上传文件路径
     * @param fileName 文件名
     * @param mimeType 文件类型
     * @param extraInfo 额外信息
     * @param notificationVisibility 是否通知栏可见
     */
    @Override
    public void startUpload(String url, String specifiedPath, String fileName, String mimeType,
                            Bundle extraInfo, int notificationVisibility) {
        // mimeType is not forwarded by this overload; fileName is passed both as the second and
        // sixth argument, and the leading 1 and null go to the base class as they are.
        startDownload(1, fileName, null, url, specifiedPath, fileName, extraInfo, notificationVisibility);
    }

    /**
     * 实现UploadManager接口的方法
     * @param url 上传地址
     * @param specifiedPath 待上传文件路径
     * @param fileName 文件名
     * @param mimeType 文件类型
     * @param notificationVisibility 是否通知栏可见
     */
    @Override
    public void startUpload(String url, String specifiedPath, String fileName, String mimeType,
                            int notificationVisibility) {
        // Unlike the extraInfo overload, this one passes mimeType on to the base class's
        // five-argument startDownload.
        startDownload(url, specifiedPath, fileName, mimeType, notificationVisibility);
    }

    protected void setSpecifiedPath(UploadObserverInfo info, String specifiedPath) {
        if (info != null) {
            info.setSpecifiedPath(specifiedPath);
        }
    }

    protected void setSpecifiedPath(UploadInfo uploadInfo, String specifiedPath) {
        if (uploadInfo != null) {
            uploadInfo.setSpecifiedPath(specifiedPath);
        }
    }

    protected void copySpecifiedPath(UploadObserverInfo info, UploadInfo uploadInfo) {
        if (info != null && uploadInfo != null) {
            info.setSpecifiedPath(uploadInfo.getSpecifiedPath());
        }
    }

    protected String getSpecifiedPath(UploadObserverInfo info) {
        return info == null ? null : info.getSpecifiedPath();
    }

    protected String getSpecifiedPath(UploadInfo info) {
        return info == null ? null : info.getSpecifiedPath();
    }

    /**
     * Does nothing: file-path writes from the base class leave upload records unchanged, since the
     * specified path is the key.
     */
    protected void setFilePath(UploadObserverInfo info, String filePath) {
    }

    protected void setFilePath(UploadInfo uploadInfo, String filePath) {
    }

    protected void copyFilePath(UploadObserverInfo info, UploadInfo uploadInfo) {
    }

    /**
     * getDownloadFilePath routes here, so the base class receives the constant name "upload"
     * instead of a real path.
     */
    protected String getUploadDirName(UploadInfo uploadInfo) {
        return "upload";
    }

    /**
     * MIME-type writes are ignored, and reads always return null.
     */
    protected void setMimeType(UploadInfo uploadInfo, String mimeType) {
    }

    protected void setMimeType(UploadObserverInfo info, String mimeType) {
    }

    protected String getMimeType(UploadInfo uploadInfo) {
        return null;
    }

    /**
     * ETag writes and resets from the base class are ignored; only reads pass through to
     * UploadInfo.
     */
    protected void setETag(UploadInfo uploadInfo, String eTag) {
    }

    protected String getETag(UploadInfo uploadInfo) {
        return uploadInfo == null ? null : uploadInfo.getETag();
    }

    protected void resetETag(UploadInfo uploadInfo) {
    }

    protected void setFileName(UploadInfo uploadInfo, String fileName) {
    }

    /**
     * Ignored; totals come from the file length in resetUploadInfo instead.
     */
    protected void applyTotalSize(UploadInfo uploadInfo, long totalSize) {
    }

    protected String getTempFilePath(UploadInfo uploadInfo) {
        return null;
    }

    protected void copyFromTempInfo(UploadObserverInfo info, UploadObserverInfo tempInfo) {
    }

    /**
     * Returns null, so createForInstallFinished yields no observer info for uploads.
     */
    protected UploadObserverInfo createUploadObserverInfo(UploadObserverInfo info) {
        return null;
    }

    protected IUploadNotification createUploadNotification(Context context, NotificationConfig config) {
        return DownloadMgrCreator.instance().createUploadNotification(context, config);
    }

    protected UploadTaskCache createTaskCache(Context context) {
        return new UploadTaskCache(context);
    }

    /**
     * A task is invalid when its URL or path is empty, or when the file at the path no longer
     * exists; for example, a path to a deleted file blocks the insert. A null uploadInfo throws
     * NullPointerException.
     */
    protected boolean isTaskInvalid(UploadInfo uploadInfo) {
        return TextUtils.isEmpty(uploadInfo.getUrl()) || TextUtils.isEmpty(uploadInfo.getSpecifiedPath()) || !new File(uploadInfo.getSpecifiedPath()).exists();
    }

    /**
     * Clears progress counters, then refreshes the total size and modify time from disk. If the
     * path is empty, missing or a directory, the previous totals stay as they were.
     */
    protected void resetUploadInfo(UploadInfo uploadInfo) {
        if (uploadInfo != null) {
            uploadInfo.setCurrentBytes(0L);
            uploadInfo.setRealUploadSize(0L);
            uploadInfo.setUploadNumber(0);
            String specifiedPath = uploadInfo.getSpecifiedPath();
            if (!TextUtils.isEmpty(specifiedPath)) {
                File file = new File(specifiedPath);
                if (file.exists() && file.isFile()) {
                    uploadInfo.setTotleBytes(file.length());
                    uploadInfo.setFileModifyTime(file.lastModified());
                }
            }
        }
    }

    /**
     * Both arguments must be non-null; copies progress, size, path and status into the observer
     * info.
     */
    protected void copyUploadStatus(UploadObserverInfo info, UploadInfo uploadInfo) {
        info.setCurrentBytes(uploadInfo.getCurrentBytes());
        info.setTotleBytes(uploadInfo.getTotleBytes());
        info.setSpecifiedPath(uploadInfo.getSpecifiedPath());
        info.setStatus(uploadInfo.getStatus());
    }

    protected UploadTask createHttpUpload(long taskId, int requestType, HttpRequestCallback callback) {
        // The cast assumes the factory returns an HttpUploadImpl.
        HttpUploadImpl uploader = (HttpUploadImpl) HttpRequestFactory2.createUploadTask(taskId, requestType, null);
        if (this.uploadRequestParams != null) {
            // A null custom listener leaves the uploader's default, while the request method is
            // always copied from the params.
            if (this.uploadRequestParams.getPostBodyCustomerListener() != null) {
                uploader.setPostBodyCustomerListener(this.uploadRequestParams.getPostBodyCustomerListener());
            }
            uploader.setRequestMethod(this.uploadRequestParams.getRequestMethod());
        }
        return uploader;
    }

    @Override
    protected boolean checkInsertTaskInvalideCondition(CommonInfo commonInfo) {
        // Used as the guard before a task is inserted.
        return isTaskInvalid((UploadInfo)commonInfo);
    }

    @Override
    protected void initUploadInfo(CommonInfo commonInfo) {
        // Called to initialize a record, so every new upload starts with zero progress and fresh
        // file totals.
        resetUploadInfo((UploadInfo)commonInfo);
    }

    @Override
    protected CommonHttpRequest createCommonHttpRequest(long taskId, int requestType, HttpRequestCallback callback) {
        return createHttpUpload(taskId, requestType, callback);
    }

    @Override
    protected void start(CommonHttpRequest request, CommonInfo commonInfo) {
        // Both casts require the request to be an UploadTask and the info an UploadInfo.
        startTask((UploadTask) request, (UploadInfo) commonInfo);
    }

    protected void startTask(UploadTask uploadTask, UploadInfo uploadInfo) {
        uploadTask.start(uploadInfo);
    }

    @Override
    protected CommonNotification createCommonNotification(Context context, NotificationConfig config) {
        return createUploadNotification(context, config);
    }

    @Override
    protected CommonObserverInfo createForInstallFinished(CommonObserverInfo info) {
        return createUploadObserverInfo((UploadObserverInfo) info);
    }

    @Override
    protected void setMapKey(CommonObserverInfo info, CommonInfo commonInfo) {
        // All map-key hooks read or write the specified path, so tasks and observers are indexed
        // by the local file path.
        copySpecifiedPath((UploadObserverInfo) info, (UploadInfo) commonInfo);
    }

    @Override
    protected void setMapKey(CommonObserverInfo info, String mapKey) {
        setSpecifiedPath((UploadObserverInfo) info, mapKey);
    }

    @Override
    protected void setMapKey(CommonInfo commonInfo, String mapKey) {
        setSpecifiedPath((UploadInfo) commonInfo, mapKey);
    }

    @Override
    protected String getMapKey(CommonObserverInfo info) {
        return getSpecifiedPath((UploadObserverInfo) info);
    }

    @Override
    protected String getMapKey(CommonInfo commonInfo) {
        return getSpecifiedPath((UploadInfo) commonInfo);
    }

    @Override
    protected void setDownloadFileName(CommonInfo commonInfo, String fileName) {
        setFileName((UploadInfo) commonInfo, fileName);
    }

    @Override
    protected void setDownloadFilePath(CommonInfo commonInfo, String filePath) {
        setFilePath((UploadInfo) commonInfo, filePath);
    }

    @Override
    protected void setDownloadFilePath(CommonObserverInfo info, CommonInfo commonInfo) {
        copyFilePath((UploadObserverInfo) info, (UploadInfo) commonInfo);
    }

    @Override
    protected void setDownloadFilePath(CommonObserverInfo info, String filePath) {
        setFilePath((UploadObserverInfo) info, filePath);
    }

    @Override
    protected String getDownloadFilePath(CommonInfo commonInfo) {
        return getUploadDirName((UploadInfo) commonInfo);
    }

    @Override
    protected String getDownloadTempFilePath(CommonInfo commonInfo) {
        return getTempFilePath((UploadInfo) commonInfo);
    }

    @Override
    protected void setDownloadMimeType(CommonInfo commonInfo, String mimeType) {
        setMimeType((UploadInfo) commonInfo, mimeType);
    }

    @Override
    protected void setDownloadMimeType(CommonObserverInfo info, String mimeType) {
        setMimeType((UploadObserverInfo) info, mimeType);
    }

    @Override
    protected String getDownloadMimeType(CommonInfo commonInfo) {
        return getMimeType((UploadInfo) commonInfo);
    }

    @Override
    protected void setDownloadETag(CommonInfo commonInfo, String eTag) {
        setETag((UploadInfo) commonInfo, eTag);
    }

    @Override
    protected String getDownloadETag(CommonInfo commonInfo) {
        return getETag((UploadInfo) commonInfo);
    }

    @Override
    protected void setDownloadETagInNull(CommonInfo commonInfo) {
        resetETag((UploadInfo) commonInfo);
    }

    @Override
    protected void setTotalSize(CommonInfo commonInfo, long totalSize) {
        applyTotalSize((UploadInfo) commonInfo, totalSize);
    }

    @Override
    protected void setObserverInfoFromTempInfo(CommonObserverInfo info, CommonObserverInfo tempInfo) {
        copyFromTempInfo((UploadObserverInfo) info, (UploadObserverInfo) tempInfo);
    }

    @Override
    protected ObjectCache createCommonObjectCache(Context context) {
        // The base class gets an UploadTaskCache, which stores records in its own upload database.
        return createTaskCache(context);
    }

    @Override
    protected void setUploadStatusInfo(CommonObserverInfo info, CommonInfo commonInfo) {
        // Called when the base class needs current status; this copies it from the persisted
        // UploadInfo.
        copyUploadStatus((UploadObserverInfo) info, (UploadInfo) commonInfo);
    }
}
