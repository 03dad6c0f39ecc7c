/*
 * Declares bookmark access for a book: all bookmarks asynchronously, or one chapter's list
 * directly.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import com.alnedex.hmreader.app.bean.Bookmark;

import io.reactivex.Observable;

import java.util.List;

public interface BookmarkSource {

    Observable<List<Bookmark>> loadBookmarks(String bookId);

    List<Bookmark> getChapterBookmarks(String bookId , int chapterIndex);

}
