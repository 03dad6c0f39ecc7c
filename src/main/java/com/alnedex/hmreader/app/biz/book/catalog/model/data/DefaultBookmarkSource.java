/*
 * Passes both BookmarkSource calls to the BookmarkRepository singleton and holds no state of its
 * own. It behaves exactly like BookmarkSourceImpl, which delegates the same way.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import com.alnedex.hmreader.app.bean.Bookmark;

import io.reactivex.Observable;

import java.util.List;

public class DefaultBookmarkSource implements BookmarkSource {

    @Override
    public Observable<List<Bookmark>> loadBookmarks(String bookId) {
        return BookmarkRepository.getInstance().loadBookmarks(bookId);
    }

    @Override
    public List<Bookmark> getChapterBookmarks(String bookId, int chapterIndex) {
        return BookmarkRepository.getInstance().getChapterBookmarks(bookId , chapterIndex);
    }
}
