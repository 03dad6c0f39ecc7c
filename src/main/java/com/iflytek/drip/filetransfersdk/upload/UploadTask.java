/*
 * Upload request contract on top of CommonHttpRequest, adding a 50 MiB (52,428,800-byte) constant.
 */
package com.iflytek.drip.filetransfersdk.upload;

import com.iflytek.drip.filetransfersdk.http.common.CommonHttpRequest;

/**
 * 上传文件接口
 */
public interface UploadTask extends CommonHttpRequest<UploadTask, UploadInfo> {
	
	public static final long MAX_FILE_SIZE = 50 * 1024 * 1024;
	
}
