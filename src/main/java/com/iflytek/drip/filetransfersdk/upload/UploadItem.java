package com.iflytek.drip.filetransfersdk.upload;

import com.iflytek.drip.filetransfersdk.download.impl.CommonItem;

/**
 * 待上传文件相关信息
 */
public class UploadItem extends CommonItem<UploadInfo, UploadTask> {

}
