/*
 * Declares the operations of a download task manager whose tasks are addressed by URL and grouped
 * by an integer type. The operations cover registering listeners and starting downloads with an
 * optional subdirectory, file name, extension, specified path and custom headers. They also stop,
 * resume, restart, remove or change the visibility of one task or all, cap the total task count,
 * query observer info and handle install callbacks. Implementations choose the listener and
 * observer-info types through the two type parameters.
 */
package com.iflytek.drip.filetransfersdk.download.interfaces;

import android.os.Bundle;

import com.iflytek.drip.filetransfersdk.download.CommonObserverInfo;

import java.util.List;

public interface HttpTaskManager<On_TaskListener extends OnTaskListener, Common_ObserverInfo extends CommonObserverInfo> {

    // 请求头信息
    String REQUEST_HEADERS = "external_request_headers";

    void addOnDownloadTaskListener(int filter, On_TaskListener taskListener);

    void removeOnDownloadTaskListener(On_TaskListener taskListener);

    void addOnDownloadTaskListener(On_TaskListener taskListener);

    void resume(String url);

    void resumeAll();

    void removeByUrl(String url);

    void stop(String url);

    void stopAll();

    void removeAll();

    void destroy();

    void setMaxTotalTaskNumber(int maxTotalTask);

    /**
     * Widest startDownload overload; the shorter ones below drop type, specifiedPath or
     * customerHeaders.
     */
    void startDownload(int type, String url, String subPath, String
            fileName, String extension, String specifiedPath, Bundle customerHeaders, int coverPath);

    void startDownload(String url, String subPath, String fileName,
                       String extension, int coverPath);

    void startDownload(String url, String subPath, String fileName,
                       String extension, Bundle customerHeaders, int coverPath);

    void startDownload(String url, String subPath, String fileName,
                       String extension, String specifiedPath, Bundle customerHeaders, int coverPath);

    void changeVisibility(String url, boolean visibility);

    void changeAllVisibility(boolean visibility);

    void removeByType(int type);

    Common_ObserverInfo getObserverInfoByUrl(String url);

    List<Common_ObserverInfo> getObserverInfoByType(int type);

    List<Common_ObserverInfo> getAllObserverInfos();

    int getMaxTotalTaskNumber();

    void restart(String url);

    void restartAll();

    void setInstallCallback(InstallCallback customerInstallCallback);

    void onInstallFinish(int type, String filePath, String extension, int errorCode);
}
