/*
 * Represents a numeric EPub processing error code with a Chinese description, and keeps one
 * instance per code so equal codes share an object. Codes 0 through 9 index directly into the
 * errors array. That array has no entry for ERROR_BUY or ERROR_UNKNOWN, so those codes get the
 * generic unknown-error text.
 */
package com.iflytek.epub.model;

import android.util.SparseArray;

public class EPubError {
    public static final int ERROR_NONE                   = 0;     // 成功
    public static final int ERROR_INVALID_ARGUMENT       = 1;     // 参数错误
    public static final int ERROR_FILE_NOT_FOULD         = 2;     // 文件不存在
    public static final int ERROR_UNZIP                  = 3;     // 解压失败
    public static final int ERROR_CHECK_MIMETYPE         = 4;     // 校验mimetype失败
    public static final int ERROR_PARSE_CONTAINER        = 5;     // 解析Container.xml文件
    public static final int ERROR_PARSE_OPF              = 6;     // 解析 EPub OPF（OEBPS）文档失败
    public static final int ERROR_PARSE_NO_CATALOG_VERSION = 7;     // 目录版本号不存在
    public static final int ERROR_PARSE_CATALOG          = 8;     // 解析目录文件（toc.ncx）失败
    public static final int ERROR_PARSE_CONTENT          = 9;     // 解析内容失败
    public static final int ERROR_BUY                    = 10;     // 未购买书籍

    public static final int ERROR_UNKNOWN                = 100;   // 未知错误

    /**
     * The position in this array must match the numeric code: errors[2] describes
     * ERROR_FILE_NOT_FOULD.
     */
    public static final String[] errors  = {
            "成功",
            "参数错误",
            "文件不存在",
            "解压失败",
            "校验mimetype失败",
            "解析Container文件失败",
            "解析OPF文件失败",
            "解析目录版本号失败",
            "解析目录失败",
            "解析内容失败"
    };

    private static SparseArray<EPubError> errorCache = new SparseArray<>();

    private final int error;

    private EPubError(int e) {
        error = e;
    }

    public int getError() {
        return error;
    }

    public String getErrorDesc() {
        // Any code outside 0 to errors.length-1, such as 10, 100 or a negative value, maps to the
        // generic unknown text.
        return error >= 0 && error < errors.length ? errors[error] : "未知错误";
    }

    public boolean success() {
        return error == ERROR_NONE;
    }

    public static EPubError error(int error) {
        // Locks on the class because SparseArray is not thread-safe. The get-then-put must be
        // atomic so that two threads never create different objects for one code.
        synchronized (EPubError.class) {
            EPubError epe = errorCache.get(error);
            if (null == epe) {
                epe = new EPubError(error);
                errorCache.put(error, epe);
            }
            return epe;
        }
    }
}
