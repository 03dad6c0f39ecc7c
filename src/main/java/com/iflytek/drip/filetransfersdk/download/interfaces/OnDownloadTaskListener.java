/*
 * Task listener whose events carry DownloadObserverInfo, for download managers.
 */
package com.iflytek.drip.filetransfersdk.download.interfaces;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;

public interface OnDownloadTaskListener extends OnTaskListener<DownloadObserverInfo> {
}
