/*
 * Wraps a result value with an EPubError status. The private constructor means instances come only
 * from the error and success factories, and success() reads the shared status object.
 */
package com.iflytek.epub.model;

public class EPubDTO<T> {
    public EPubError error;
    public T data;

    private EPubDTO(EPubError error, T data) {
        this.error = error;
        this.data = data;
    }

    public boolean success() {
        return error.success();
    }

    public static <T> EPubDTO<T> error(int error) {
        return new EPubDTO<T>(EPubError.error(error), null);
    }

    public static <T> EPubDTO success(T data) {
        return new EPubDTO<T>(EPubError.error(EPubError.ERROR_NONE), data);
    }
}
