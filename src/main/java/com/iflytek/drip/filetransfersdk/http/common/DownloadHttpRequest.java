/*
 * Binds the generic request contract to downloads: started with DownloadInfo, with a listener
 * typed to DownloadHttpRequest.
 */
package com.iflytek.drip.filetransfersdk.http.common;

import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;

public interface DownloadHttpRequest extends CommonHttpRequest<DownloadHttpRequest, DownloadInfo> {


}
