/*
 * Forwards playback callbacks to BookListenStatApi.onPlayingChapterChanged, tagging each one with
 * the book path and share bundle captured at construction. onPlayStart reports nothing.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.os.Bundle;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;

/**
 * 书籍播放统计监听器
 */
public class PlaybackStatListener implements PlaybackCallback {
    private String bookPath;
    private Bundle wxShareInfo;

    public PlaybackStatListener(String bookPath, Bundle wxShareInfo) {
        this.bookPath = bookPath;
        // A non-null bundle is copied with the Bundle copy constructor, so later changes to the
        // caller's bundle do not alter what is reported. A null bundle leaves the field null.
        if (wxShareInfo != null) {
            this.wxShareInfo = new Bundle(wxShareInfo);
        }
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onChapterChanged(IBook book, ChapterBase chapter, AudioChapter audioChapter) {
        // Both indexes are shifted up by one: audio chapter 0 ending at text chapter 4 is sent as
        // 1 and 5. Without an audio chapter, -1 is passed as the audio id and the last read index
        // plus one as the text chapter.
        if (audioChapter != null) {
            BookListenStatApi.onPlayingChapterChanged(bookPath, book, wxShareInfo, audioChapter.getChapterId() + 1, audioChapter.getEndTextChapterId() + 1);
        } else {
            BookListenStatApi.onPlayingChapterChanged(bookPath, book, wxShareInfo, -1, book.getProgress().getLastReadChapterIndex() + 1);
        }
    }

    @Override
    public void onPlayProgress(IBook book, int currentTextChapterIndex) {
        // The text chapter index is passed as given, with -1 as the audio id.
        BookListenStatApi.onPlayingChapterChanged(bookPath, book, wxShareInfo, -1, currentTextChapterIndex);
    }
}
