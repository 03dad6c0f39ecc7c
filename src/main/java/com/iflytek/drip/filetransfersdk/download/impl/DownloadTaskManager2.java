/*
 * Specializes the generic CommonTaskManager for downloads, keyed by URL. Each overridden hook
 * casts its CommonInfo or CommonObserverInfo argument to DownloadInfo or DownloadObserverInfo and
 * forwards to a typed protected helper, so a subclass can change one behaviour by overriding that
 * helper, and a wrong subtype fails with ClassCastException. The base class drives the calls. This
 * class supplies the concrete pieces: a DownloadTaskCache for storage, a notification from the
 * DownloadMgrCreator singleton, and HTTP requests from HttpRequestFactory2 that carry the optional
 * customer listener. Most helpers do nothing on a null argument, but a few dereference it
 * directly.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.download.CommonNotification;
import com.iflytek.drip.filetransfersdk.download.CommonObserverInfo;
import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.IDownloadNotification;
import com.iflytek.drip.filetransfersdk.download.OnDownloadCustomerListener;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
import com.iflytek.drip.filetransfersdk.http.factory.HttpRequestFactory2;
import com.iflytek.drip.filetransfersdk.http.download.DownloadRequestImpl;
import com.iflytek.drip.filetransfersdk.http.common.CommonHttpRequest;
import com.iflytek.drip.filetransfersdk.http.common.DownloadHttpRequest;
import com.iflytek.drip.filetransfersdk.http.common.HttpRequestCallback;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;

public class DownloadTaskManager2 extends CommonTaskManager<DownloadObserverInfo, OnDownloadTaskListener> implements DownloadManager {

    /**
     * Optional; when it is null, created requests get no customer listener.
     */
    private OnDownloadCustomerListener listener;

    public DownloadTaskManager2(Context context, NotificationConfig builder) {
        // Delegates with a null listener, so requests made by this manager never have
        // setCustomerListener called on them.
        this(context, null, builder);
    }

    public DownloadTaskManager2(Context context, OnDownloadCustomerListener listener, NotificationConfig builder) {
        super(context, builder);
        this.listener = listener;
    }

    @Override
    protected String getDownloadMimeType(CommonInfo info) {
        return getTaskMimeType((DownloadInfo) info);
    }

    @Override
    protected String getDownloadFilePath(CommonInfo info) {
        return getTaskFilePath((DownloadInfo) info);
    }

    @Override
    protected String getMapKey(CommonObserverInfo info) {
        // Both getMapKey overloads return the URL, so an observer and a task for the same URL map
        // to the same key. The overload that runs follows the argument's static type.
        return getObserverUrl((DownloadObserverInfo) info);
    }

    @Override
    protected String getMapKey(CommonInfo info) {
        return getTaskUrl((DownloadInfo) info);
    }

    protected void setObserverUrl(DownloadObserverInfo info, String url) {
        if (info != null)
            info.setUrl(url);
    }

    protected void setTaskUrl(DownloadInfo info, String url) {
        if (info != null)
            info.setUrl(url);
    }

    protected void copyUrlFromTask(DownloadObserverInfo info, DownloadInfo taskInfo) {
        if (info != null && taskInfo != null)
            info.setUrl(taskInfo.getUrl());
    }

    protected String getObserverUrl(DownloadObserverInfo info) {
        // Returns null for a null info instead of throwing, as do the other getters here.
        return null == info ? null : info.getUrl();
    }

    protected String getTaskUrl(DownloadInfo info) {
        return null == info ? null : info.getUrl();
    }

    protected String getTaskFilePath(DownloadInfo info) {
        return null == info ? null : info.getFilePath();
    }

    protected String getTaskMimeType(DownloadInfo info) {
        return null == info ? null : info.mMimeType;
    }

    @Override
    protected String getDownloadETag(CommonInfo info) {
        return getTaskETag((DownloadInfo) info);
    }

    protected String getTaskETag(DownloadInfo info){
        return null == info ? null : info.mETag;
    }

    protected void copyObserverInfo(DownloadObserverInfo info, DownloadObserverInfo source) {
        if (info != null && source != null) {
            info.setFilePath(source.getFilePath());
            info.setMimeType(source.getMimeType());
        }
    }

    protected DownloadObserverInfo cloneObserverInfo(DownloadObserverInfo info) {
        // Uses the copy constructor, so the result is a separate instance from the one passed in.
        return new DownloadObserverInfo(info);
    }

    @Override
    protected CommonNotification createCommonNotification(Context context, NotificationConfig builder) {
        return createDownloadNotification(context, builder);
    }

    protected IDownloadNotification createDownloadNotification(Context context, NotificationConfig builder) {
        return DownloadMgrCreator.instance().createDownloadNotification(context, builder);
    }

    @Override
    protected ObjectCache createCommonObjectCache(Context context) {
        return createObjectCache(context);
    }

    protected DownloadTaskCache createObjectCache(Context context) {
        return new DownloadTaskCache(context);
    }

    @Override
    protected void setUploadStatusInfo(CommonObserverInfo info, CommonInfo taskInfo) {
        copyUploadStatus((DownloadObserverInfo) info, (DownloadInfo) taskInfo);
    }

    protected void copyUploadStatus(DownloadObserverInfo info, DownloadInfo taskInfo) {
    }

    @Override
    protected CommonObserverInfo createForInstallFinished(CommonObserverInfo info) {
        // Returns a fresh instance built by cloneObserverInfo rather than the same reference the
        // caller passed.
        return cloneObserverInfo((DownloadObserverInfo) info);
    }

    @Override
    protected boolean checkInsertTaskInvalideCondition(CommonInfo info) {
        // Returns true, meaning the task is treated as invalid, when its URL is null or empty. For
        // example, a DownloadInfo whose mUrl is "" counts as invalid.
        return isUrlEmpty((DownloadInfo) info);
    }

    protected boolean isUrlEmpty(DownloadInfo info) {
        // The info itself must not be null, because mUrl is read without a check.
        return TextUtils.isEmpty(info.mUrl);
    }

    protected DownloadHttpRequest createHttpRequest(long requestId, int pollingTime, HttpRequestCallback apiCallback) {
        // the callback is not handed on to the created request
        DownloadRequestImpl request = (DownloadRequestImpl) HttpRequestFactory2.createDownloadTask(requestId, pollingTime, null);
        // When no listener was given, setCustomerListener is simply not called.
        if (listener != null) {
            request.setCustomerListener(listener);
        }
        return request;
    }

    @Override
    protected CommonHttpRequest createCommonHttpRequest(long requestId, int pollingTime, HttpRequestCallback apiCallback) {
        return createHttpRequest(requestId, pollingTime, apiCallback);
    }

    @Override
    protected void start(CommonHttpRequest httpRequest, CommonInfo taskInfo) {
        startHttpRequest((DownloadHttpRequest) httpRequest, (DownloadInfo) taskInfo);
    }

    protected void startHttpRequest(DownloadHttpRequest request, DownloadInfo info) {
        request.start(info);
    }

    @Override
    protected String getDownloadTempFilePath(CommonInfo info) {
        return getTempFilePath((DownloadInfo) info);
    }

    protected String getTempFilePath(DownloadInfo info) {
        // Returns the same path as getTaskFilePath, so for downloads the temporary and final file
        // paths resolve to one location.
        return info != null ? info.getFilePath() : null;
    }

    @Override
    protected void setDownloadETagInNull(CommonInfo info) {
        clearETag((DownloadInfo) info);
    }

    protected void clearETag(DownloadInfo info) {
        // Only the in-memory field is cleared; nothing here writes the change back to the cache.
        if (info != null)
            info.mETag = null;
    }

    @Override
    protected void setDownloadFilePath(CommonInfo info, String path) {
        setTaskFilePath((DownloadInfo) info, path);
    }

    protected void setTaskFilePath(DownloadInfo info, String filePath) {
        if (info != null)
            info.setFilePath(filePath);
    }

    @Override
    protected void setObserverInfoFromTempInfo(CommonObserverInfo observerInfo, CommonObserverInfo tempObserverInfo) {
        copyObserverInfo((DownloadObserverInfo) observerInfo, (DownloadObserverInfo) tempObserverInfo);
    }

    @Override
    protected void setTotalSize(CommonInfo info, long size) {
        setTaskTotalSize((DownloadInfo) info, size);
    }

    protected void setTaskTotalSize(DownloadInfo info, long totalSize) {
        // No null check here: a null info throws NullPointerException, unlike the neighbouring
        // setters.
        info.mTotalBytes = totalSize;
    }

    @Override
    protected void setDownloadFilePath(CommonObserverInfo observerInfo, String path) {
        setObserverFilePath((DownloadObserverInfo) observerInfo, path);
    }

    @Override
    protected void setDownloadFilePath(CommonObserverInfo observerInfo, CommonInfo taskInfo) {
        copyFilePathFromTask((DownloadObserverInfo) observerInfo, (DownloadInfo) taskInfo);
    }

    protected void setObserverFilePath(DownloadObserverInfo info, String path) {
        if (info != null)
            info.setFilePath(path);
    }

    protected void copyFilePathFromTask(DownloadObserverInfo info, DownloadInfo taskInfo) {
        if (info != null && taskInfo != null)
            info.setFilePath(taskInfo.mFilePath);
    }

    @Override
    protected void setDownloadMimeType(CommonObserverInfo observerInfo, String mimeType) {
        setObserverMimeType((DownloadObserverInfo) observerInfo, mimeType);
    }

    @Override
    protected void setDownloadMimeType(CommonInfo info, String path) {
        setTaskMimeType((DownloadInfo) info, path);
    }

    protected void setTaskMimeType(DownloadInfo info, String mimeType) {
        if (info != null)
            info.setMimeType(mimeType);
    }

    protected void setObserverMimeType(DownloadObserverInfo info, String mimeType) {
        if (info != null)
            info.setMimeType(mimeType);
    }

    @Override
    protected void setDownloadETag(CommonInfo info, String eTag) {
        setTaskETag((DownloadInfo) info, eTag);
    }

    protected void setTaskETag(DownloadInfo info, String eTag){
        if (info != null)
            info.setETag(eTag);
    }

    @Override
    protected void setMapKey(CommonObserverInfo info, String urlKey) {
        // All three setMapKey overloads write the URL: from a string for an observer or a task, or
        // copied from the task into the observer.
        setObserverUrl((DownloadObserverInfo) info, urlKey);
    }

    @Override
    protected void setMapKey(CommonInfo info, String urlKey) {
        setTaskUrl((DownloadInfo) info, urlKey);
    }

    @Override
    protected void setMapKey(CommonObserverInfo info, CommonInfo taskInfo) {
        copyUrlFromTask((DownloadObserverInfo) info, (DownloadInfo) taskInfo);
    }

    @Override
    protected void setDownloadFileName(CommonInfo info, String fileName) {
        setTaskFileName((DownloadInfo) info, fileName);
    }

    protected void setTaskFileName(DownloadInfo info, String fileName) {
        // Like setTaskTotalSize, this needs a non-null info, since it calls the setter without a
        // check.
        info.setmDownloadFileName(fileName);
    }

    @Override
    protected void initUploadInfo(CommonInfo info) {
        initTaskUploadInfo((DownloadInfo) info);
    }

    protected void initTaskUploadInfo(DownloadInfo info) {
    }
}
