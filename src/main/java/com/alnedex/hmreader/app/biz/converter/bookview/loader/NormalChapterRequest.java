/*
 * Validates a loaded chapter before it is used: the book must be the same instance as the
 * request's, and the chapter index must equal that of the requested catalog item. Each rejection
 * is logged under its own message.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

public class NormalChapterRequest implements CatalogChecker {
    /**
     * Both public fields must be set before isChapterAccessible is called, since the chapter and
     * its info are dereferenced without null checks.
     */
    public TextChapter chapter;
    public IBook book;

    @Override
    public boolean isChapterAccessible(IBook book, ICatalogItem itemRequested) {
        if (book != this.book) {
            Logging.e("chapterdbg", "书籍已变更，从服务端返回的章节数据不做处理");
            return false;
        }
        // Indexes are compared with equals rather than ==, so matching boxed or object values
        // pass.
        if (!itemRequested.getChapterIndex().equals(this.chapter.getChapterInfo().getChapterIndex())) {
            Logging.e("chapterdbg", "返回的章节index和请求的章节index不一致，请联系一下服务端同事");
            return false;
        }
        return true;
    }

    @Override
    public int getChapterCount() {
        // Reports zero, whereas BuyChapterRequest reports one.
        return 0;
    }
}
