package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;

/**
 * The page being read: its chapter and that chapter's index.
 */
public interface ReadingPage {

    ChapterBase getChapter();

    /**
     * Index of the chapter that getChapter returns, for the same page.
     */
    int getChapterIndex();
}
