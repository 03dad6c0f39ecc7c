/*
 * Unchecked exception for local TXT book failures. Static factories format a message, record it
 * with FileLog, and return the exception for the caller to throw. Each message starts with the
 * book name and an arrow when a book is given, followed by a fixed description and the chapter
 * details. Factories given a cause, directly or inside a result, attach it to both the log entry
 * and the exception.
 */
package com.alnedex.hmreader.app.exp.localtxt;

import com.iflytek.lab.util.debug.FileLog;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;

public class LocalTXTException extends RuntimeException {

    /**
     * Unlike the other factories, the prefix here is the name followed by " ->" with no space
     * after the arrow, and the caller's text is used unchanged after it.
     */
    public static final LocalTXTException createError(LocalBook book, String detailMessage) {
        if (book != null) {
            detailMessage = book.getName() + " ->" + detailMessage;
        }
        FileLog.getInstance().trace(detailMessage);

        return new LocalTXTException(detailMessage);
    }

    /**
     * For a book named Demo with index 5 and count 5, the message starts with "Demo -> " and ends
     * with chapterIndex=5, chapterCount=5.
     */
    public static final LocalTXTException noNextChapterError(LocalBook book, int chapterIndex, int chapterCount) {
        StringBuilder strBuilder = new StringBuilder();
        if (book != null) {
            strBuilder.append(book.getName()).append(" -> ");
        }
        strBuilder.append("没有下一章了：chapterIndex=").append(chapterIndex).append(", chapterCount=").append(chapterCount);
        String detailMessage = strBuilder.toString();
        FileLog.getInstance().trace(detailMessage);

        return new LocalTXTException(detailMessage);
    }

    public static final LocalTXTException playError(LocalBook book, int chapterIndex, int error) {
        StringBuilder strBuilder = new StringBuilder();
        if (book != null) {
            strBuilder.append(book.getName()).append(" -> ");
        }
        strBuilder.append("播放出错：chapterIndex=").append(chapterIndex).append(", error=").append(error);
        String detailMessage = strBuilder.toString();
        FileLog.getInstance().trace(detailMessage);

        return new LocalTXTException(detailMessage);
    }

    /**
     * chapterIndex arrives as a String here and is appended exactly as given.
     */
    public static final LocalTXTException emptyContentError(LocalBook book, String chapterIndex) {
        StringBuilder strBuilder = new StringBuilder();
        if (book != null) {
            strBuilder.append(book.getName()).append(" -> ");
        }
        strBuilder.append("加载内容为空：chapterIndex=").append(chapterIndex);
        String detailMessage = strBuilder.toString();
        FileLog.getInstance().trace(detailMessage);

        return new LocalTXTException(detailMessage);
    }

    public static final LocalTXTException loadError(LocalBook book, int chapterIndex, String msg, Throwable throwable) {
        StringBuilder strBuilder = new StringBuilder();
        if (book != null) {
            strBuilder.append(book.getName()).append(" -> ");
        }
        strBuilder.append("加载出错:").append("chapterIndex=").append(chapterIndex).append(" -> ").append(msg);

        String detailMessage = strBuilder.toString();
        FileLog.getInstance().trace(throwable, detailMessage);

        return new LocalTXTException(detailMessage, throwable);
    }

    /**
     * result must be non-null, since its errorType is read unconditionally; its exp decides
     * whether a cause is attached.
     */
    public static final LocalTXTException loadErrorFromResult(LocalBook book, int chapterIndex, String msg, DTO<?> result) {
        StringBuilder strBuilder = new StringBuilder();
        if (book != null) {
            strBuilder.append(book.getName()).append(" -> ");
        }
        strBuilder.append("加载出错:").append("chapterIndex=").append(chapterIndex).append(" -> ").append(msg).append(", errorCode=").append(result.errorType);

        LocalTXTException exception = null;
        // Without exp the exception has no cause; otherwise exp is passed to both the trace call
        // and the constructor.
        if (result.exp == null) {
            String detailMessage = strBuilder.toString();
            FileLog.getInstance().trace(detailMessage);

            exception = new LocalTXTException(detailMessage);
        } else {
            String detailMessage = strBuilder.toString();
            FileLog.getInstance().trace(result.exp, detailMessage);

            exception = new LocalTXTException(strBuilder.toString(), result.exp);
        }

        return exception;
    }

    public LocalTXTException() {
        super();
    }

    public LocalTXTException(String detailMessage) {
        super(detailMessage);
    }

    public LocalTXTException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
