/*
 * Upload form of the shared transfer notification contract, fixed to UploadInfo.
 */
package com.iflytek.drip.filetransfersdk.upload;

import com.iflytek.drip.filetransfersdk.download.CommonNotification;

public interface IUploadNotification extends CommonNotification<UploadInfo> {
}
