/*
 * Holds shared constants for the download module: broadcast action strings, integer state codes, a
 * retry limit, column names for stored download records and the default download directory. Every
 * member is public static final, so callers read the values directly and the class keeps no state
 * of its own.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.os.Environment;

public class DownloadConstants {

    public static final String DOWNLOAD_TAG = "download";
    public static final String ACTION_DOWNLOAD = "com.iflytek.download.action";
    public static final String ACTION_ADDED = "com.iflytek.download.added";
    public static final String ACTION_WAITING = "com.iflytek.download.waiting";
    public static final String ACTION_PENDING = "com.iflytek.download.pendding";
    public static final String ACTION_STARTED = "com.iflytek.download.started";
    public static final String ACTION_RUNNING = "com.iflytek.download.running";
    public static final String ACTION_ERROR = "com.iflytek.download.error";
    public static final String ACTION_FINISHED = "com.iflytek.download.finished";
    public static final String ACTION_STOPPED = "com.iflytek.download.stopped";
    public static final String ACTION_REMOVED = "com.iflytek.download.removed";
    public static final String ACTION_CHANGE_VISIBILITY = "com.iflytek.download.change.visibility";
    /**
     * Starts with a dot, so it can be appended directly to a dotted name, such as a package name,
     * without adding a separator.
     */
    public static final String HANDLER_SERVICE_SUFFIX = ".download.handler_service";
    public static final String ACTION_ALL_RESET = "com.iflytek.download.allreset";
    public static final String ACTION_ALL_STOPPED = "com.iflytek.download.allstopped";
    public static final String ACTION_ALL_REMOVED = "com.iflytek.download.allremoved";

    /**
     * State codes are plain ints from 0 to 11 with no enum behind them, so nothing here stops a
     * caller from storing a value outside that range.
     */
    public static final int STATE_CODE_0 = 0;
    public static final int STATE_CODE_1 = 1;
    /**
     * Has the same value as STATE_CODE_1, so the two cannot be told apart at runtime and cannot
     * both be case labels in one switch.
     */
    public static final int STATE_CODE_1_ALT = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;
    public static final int STATE_CODE_4 = 4;
    public static final int STATE_CODE_5 = 5;
    public static final int STATE_CODE_6 = 6;
    public static final int STATE_CODE_7 = 7;
    public static final int STATE_CODE_8 = 8;
    public static final int STATE_CODE_9 = 9;
    public static final int STATE_CODE_10 = 10;
    public static final int STATE_CODE_11 = 11;

    /**
     * A bare limit of 3; nothing in this class enforces it, so code that retries must compare
     * against it itself.
     */
    public static final int MAX_RETRY_COUNT = 3;

    /**
     * DownloadInfoDao uses COLUMN_URL, not this id, as the key column for its lookups, updates and
     * deletes.
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_URL = "url";

    public static final String COLUMN_FILE_PATH = "file_path";

    public static final String COLUMN_FILE_NAME = "file_name";

    public static final String COLUMN_DESC = "desc";

    public static final String COLUMN_TOTAL_LENGTH = "total_length";

    public static final String COLUMN_CURRENT_LENGTH = "current_length";

    public static final String COLUMN_FILE_MODIFY_TIME = "file_modify_time";

    public static final String COLUMN_FILE_UPLOAD_NUMBER = "file_upload_number";

    public static final String COLUMN_REAL_UPLOAD_SIZE = "real_upload_size";

    public static final String COLUMN_ALREADY_UPLOAD_INDEX = "already_upload_index";

    public static final String COLUMN_MIME_TYPE = "mime_type";

    /**
     * Status column values.
     */
    public static final String COLUMN_STATUS = "status";

    /**
     * Error column values, in the case of a download that failed.
     */
    public static final String COLUMN_ERROR_CODE = "error_code";
    /**
     * Error column values, in the case of a download that failed.
     */
    public static final String COLUMN_ERROR_DETAIL = "error_detail";

    /**
     * Whether or not this download should be visible.
     */
    public static final String COLUMN_VISIBILITY = "visibility";

    public static final String COLUMN_INSTALL = "install";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_COVER = "cover";

    public static final String COLUMN_RANGE = "range";

    public static final String COLUMN_ETAG = "etag";

    public static final String COLUMN_ADDITIONAL_INFO = "additional_info";

    public static final String COLUMN_EXTRA = "extra";

    public static final String COLUMN_LAST_DOWNLOAD = "last_download";

    /**
     * 多线程下载的线程信息
     */
    public static final String COLUMN_MULTI_THREAD_INFO = "download_task_multi_thread_info";

    /**
     * These two lack the underscore of COLUMN_ERROR_CODE and COLUMN_ERROR_DETAIL, so they name
     * different columns, and a query must use the spelling that matches the table it reads.
     */
    public static final String COLUMN_ERRORCODE_LEGACY = "errorcode";
    public static final String COLUMN_ERRORDETAIL_LEGACY = "errordetail";

    /**
     * 重试次数
     */
    public static final String COLUMN_RETRY_COUNT = "retry_cnt";

    /**
     * 是否删除数据表
     */
    public static final String COLUMN_DELETE_DB = "delete_db";

    //Download task table
    public static final String COLUMN_TASK_ID = "id";
    /**
     * Most COLUMN_TASK_* values repeat the plain COLUMN_* strings, so either constant names the
     * same column. For example, COLUMN_TASK_URL and COLUMN_URL are both "url". Only
     * specified_path, download_file_name and flag have no plain counterpart.
     */
    public static final String COLUMN_TASK_URL = "url";
    public static final String COLUMN_TASK_FILE_PATH = "file_path";
    public static final String COLUMN_SPECIFIED_PATH = "specified_path";
    public static final String COLUMN_TASK_TOTAL_LENGTH = "total_length";
    public static final String COLUMN_TASK_CURRENT_LENGTH = "current_length";
    public static final String COLUMN_TASK_FILE_MODIFY_TIME = "file_modify_time";
    public static final String COLUMN_TASK_FILE_UPLOAD_NUMBER = "file_upload_number";
    public static final String COLUMN_TASK_REAL_UPLOAD_SIZE = "real_upload_size";
    public static final String COLUMN_TASK_ALREADY_UPLOAD_INDEX = "already_upload_index";
    public static final String COLUMN_TASK_MIME_TYPE = "mime_type";
    public static final String COLUMN_TASK_STATUS = "status";
    public static final String COLUMN_TASK_ERROR_CODE = "error_code";
    /**
     * Same string as COLUMN_TASK_ERROR_CODE, so both constants refer to the one error_code column.
     */
    public static final String COLUMN_TASK_ERROR_CODE_ALT = "error_code";
    public static final String COLUMN_TASK_TYPE = "type";
    public static final String COLUMN_TASK_TITLE = "title";
    public static final String COLUMN_TASK_FILE_NAME = "file_name";
    public static final String COLUMN_TASK_DOWNLOAD_FILE_NAME = "download_file_name";
    public static final String COLUMN_TASK_DESC = "desc";
    public static final String COLUMN_TASK_ETAG = "etag";
    public static final String COLUMN_TASK_ADDITIONAL_INFO = "additional_info";
    public static final String COLUMN_TASK_RETRY_COUNT = "retry_cnt";
    public static final String COLUMN_TASK_FLAG = "flag";

    /**
     * Computed once, when the class is first loaded, by turning the external storage File into its
     * path string and appending "/download/". The trailing slash lets a file name be appended
     * directly, and a change of storage after loading is not picked up.
     */
    public static final String DEFAULT_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download/";

}
