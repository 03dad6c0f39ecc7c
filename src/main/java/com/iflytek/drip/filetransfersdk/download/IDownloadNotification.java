/*
 * Fixes the notification contract to download tasks, whose info is DownloadInfo.
 */
package com.iflytek.drip.filetransfersdk.download;

import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;

public interface IDownloadNotification extends CommonNotification<DownloadInfo> {
}
