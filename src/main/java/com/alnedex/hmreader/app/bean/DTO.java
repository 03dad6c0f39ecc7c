/*
 * Generic result wrapper that carries either a payload or an error. The error side holds a
 * classification code plus an HTTP code, return code, message, exception and a free tag. Success
 * is defined only by errorType being ERROR_TYPE_NONE. Setters return this so calls can be chained.
 * copy keeps the payload type, while copyExtInfo moves the metadata onto a DTO of another payload
 * type.
 */
package com.alnedex.hmreader.app.bean;

public class DTO<T> {
    public static final int ERROR_TYPE_NONE = 0;
    /**
     * 网络异常
     */
    public static final int ERROR_TYPE_NETWORK = 1;
    /**
     * http响应码错误
     */
    public static final int ERROR_TYPE_HTTP = 2;
    /**
     * 业务错误
     */
    public static final int ERROR_TYPE_BUSI = 3;
    /**
     * 数据库
     */
    public static final int ERROR_TYPE_DB = 4;
    /**
     * 空字符串
     */
    public static final int ERROR_BLANK_STRING = 5;
    /**
     * 空列表
     */
    public static final int ERROR_BLANK_LIST = 6;
    /**
     * 读写错误
     */
    public static final int ERROR_TYPE_IO = 7;
    /**
     * 没有更多
     */
    public static final int ERROR_NO_MORE = 8;
    /**
     * json解析异常
     */
    public static final int ERROR_JSON = 9;
    /**
     * 创建URL失败
     */
    public static final int ERROR_BUILD_URL = 10;
    /**
     * 未登陆
     */
    public static final int ERROR_LOGIN = 11;
    /**
     * 无userId或authToken
     */
    public static final int ERROR_USER_ID = 12;
    /**
     * 无可用资源
     */
    public static final int ERROR_NO_RES = 13;
    /**
     * 无可用章节
     */
    public static final int ERROR_NO_CHAPTERS = 14;

    /**
     * success() looks only at this field. setBusiError and setData with a return code leave it
     * unchanged, so a business failure still reports success until setErrorType is called.
     */
    public int errorType;
    public int httpCode;
    public String returnCode;
    public String message;
    public T data;
    public Throwable exp;
    public Object tag;

    public DTO() {
        this(ERROR_TYPE_NONE);
    }

    public DTO(int errorType) {
        this.errorType = errorType;
    }

    public DTO<T> setData(T data) {
        this.data = data;
        return this;
    }

    public DTO<T> setData(String returnCode, String message, T data) {
        this.data = data;
        this.returnCode = returnCode;
        this.message = message;
        return this;
    }

    public DTO<T> setExp(Throwable exp) {
        this.exp = exp;
        return this;
    }

    public DTO<T> setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    public boolean success() {
        return errorType == ERROR_TYPE_NONE;
    }

    public boolean isNetworkError() {
        // Only ERROR_TYPE_NETWORK (1) and ERROR_TYPE_HTTP (2) count here; ERROR_TYPE_IO (7), for
        // example, returns false.
        if (errorType == ERROR_TYPE_HTTP || errorType == ERROR_TYPE_NETWORK) {
            return true;
        } else {
            return false;
        }
    }

    public DTO<T> setBusiError(String returnCode, String message) {
        this.returnCode = returnCode;
        this.message = message;
        return this;
    }

    public DTO<T> setErrorType(int errorType) {
        this.errorType = errorType;
        return this;
    }

    public DTO<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Shallow copy: the replica shares the same data, exp and tag objects.
     */
    public DTO<T> copy() {
        DTO<T> replica = new DTO<T>(errorType);
        copyInfo(replica, this);
        return replica;
    }

    /**
     * data is left null because V may differ from T. For example, copyExtInfo(ERROR_NO_MORE) on a
     * successful DTO<List> gives a DTO<V> with the same HTTP code and message but errorType 8.
     */
    public <V> DTO<V> copyExtInfo(int errorType) {
        DTO<V> replica = new DTO<V>(errorType);
        replica.httpCode = httpCode;
        replica.returnCode = returnCode;
        replica.message = message;
        replica.exp = exp;
        replica.tag = tag;
        return replica;
    }

    public <V> DTO<V> copyExtInfo() {
        return copyExtInfo(errorType);
    }

    /**
     * Copies everything except errorType, which callers set through the constructor.
     */
    protected static <V> void copyInfo(DTO<V> to, DTO<V> from) {
        to.data = from.data;
        to.httpCode = from.httpCode;
        to.returnCode = from.returnCode;
        to.message = from.message;
        to.exp = from.exp;
        to.tag = from.tag;
    }

    public static <V> DTO<V> success(V data) {
        return new DTO<V>(ERROR_TYPE_NONE).setData(data);
    }

    /**
     * The result has null data and default metadata; only errorType is set.
     */
    public static <V> DTO<V> error(int errorType) {
        return new DTO<V>(errorType);
    }
}
