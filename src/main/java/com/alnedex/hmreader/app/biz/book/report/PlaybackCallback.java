package com.alnedex.hmreader.app.biz.book.report;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;

/**
 * Playback events used for listening statistics.
 */
public interface PlaybackCallback {

    /**
     * 播放开始
     */
    void onPlayStart();

    /**
     * 章节改变
     *
     * @param book        book
     * @param chapter     chapter
     * @param audioChapter audioChapter
     */
    void onChapterChanged(IBook book, ChapterBase chapter, AudioChapter audioChapter);

    /**
     * 播放进度改变
     *
     * @param book book
     * @param currentTextChapterIndex currentTextChapterIndex
     */
    void onPlayProgress(IBook book, int currentTextChapterIndex);

}
