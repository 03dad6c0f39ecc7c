/*
 * Shared constants for the download module: task type codes, directory name suffixes, the APK MIME
 * type used when a finished app download is opened, and integer download-control codes.
 */
package com.iflytek.drip.filetransfersdk.download;

/**
 * 下载模块常量定义
 */
public class DownloadConstants {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_APP = 3;

	public static final String DOWNLOAD_DIR_NAME = "/download";
	public static final String TEMP_DIR_NAME = "/temp";

	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	// 下载控制
	public static final int DOWNLOAD_STATE_1 = 262153;
	public static final int DOWNLOAD_STATE_2 = 262158;
	public static final int DOWNLOAD_STATE_3 = 262156;
	public static final int DOWNLOAD_STATE_4 = 262155;

	public static final int DOWNLOAD_STATE_5 = 2359306;
	
	public static final int DOWNLOAD_STATE_6 = 2490378;

}
