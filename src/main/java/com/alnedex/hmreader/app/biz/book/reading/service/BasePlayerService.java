/*
 * Shared base for player services. It keeps a playing flag and reports a failed next-chapter load
 * to the log, the file log and ExceptionHandler.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;

import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.player.BookListenException;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public abstract class BasePlayerService implements PlayItem {

    /**
     * Starts true; in this class only sendPlayChapter and release change it.
     */
    protected boolean playing = true;

    void reportNextChapterError(String reason) {
        String msg = "播放停止，加载下一章失败，" + reason;
        Logging.e("TTSPlayer", msg);
        FileLogger.getInstance().e("TTSPlayer", msg);
        ExceptionHandler.report("error.listen.book", new BookListenException(msg));
    }

    @Override
    public void sendPlayChapter(Service service, int chapterPosition, boolean offline) {
        playing = false;
    }

    @Override
    public void release(Service service) {
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Adds the string's length, plus one for the newline, to start. For example, start 10 with a
     * string of length 3 gives 14.
     */
    public static final int calculateLength(int start, String str) {
        return start + StringUtils.length(str) + "\n".length();
    }
}
