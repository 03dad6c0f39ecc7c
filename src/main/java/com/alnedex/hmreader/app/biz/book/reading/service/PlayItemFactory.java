/*
 * Chooses and builds the PlayItem implementation for a book after checking required arguments.
 * createPlayItem picks by book type and class, while createPlayItemByType picks between remote and
 * online items by type 4.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.domain.LocalChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;

public class PlayItemFactory {

    /**
     * Throws when condition is true, so callers pass the failing case, such as null == book.
     */
    private static void requireCondition(boolean condition, String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static PlayItem createPlayItem(IBook book, ICatalog catalog, IChapter chapter) {
        requireCondition(null == book, "null == book");
        // Web books skip the catalog check, so catalog may be null for them.
        if (!(book instanceof WebBook)) {  //网络书籍没有catalog
            requireCondition(null == catalog, "null == catalog");
        }
        requireCondition(null == chapter, "null == chapter");
        // Type 1 is tested first, so a type-1 book becomes a NovelTextPlayItem even if it is a
        // WebBook. Any other non-web book must be a LocalBook with LocalCatalog and LocalChapter,
        // or the casts fail.
        if (book.getType() == 1) {
            return new NovelTextPlayItem(book, catalog, chapter);
        } else if (book instanceof WebBook) {
            return new WebBookPlayItem((WebBook) book, (WebChapterSet) chapter);
        } else {
            return new LocalTxtPlayItem((LocalBook) book, (LocalCatalog) catalog, (LocalChapter) chapter);
        }
    }

    public static PlayItem createPlayItemByType(IBook book, int readType) {
        PlayItem playItem;
        // No argument checks here; book must not be null.
        if (book.getType() == 4) {
            playItem = new RemoteBookPlayItem(book, readType);
        } else {
            playItem = new OnlineBookPlayItem(book, readType);
        }
        return playItem;
    }

    public static PlayItem createWebPlayItem(WebBook book, WebChapterSet chapterSet) {
        return new WebBookPlayItem(book, chapterSet);
    }
}
