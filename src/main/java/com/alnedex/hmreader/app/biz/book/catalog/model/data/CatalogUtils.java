/*
 * Picks a display name for the current chapter. It prefers the catalog entry with the chapter's
 * id, then the catalog entry at the chapter's position, and finally the chapter's own name.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

public class CatalogUtils {

    public static String findChapterName(ICatalog catalog, IChapter currentChapter, int currentChapterIndex) {
        // A catalog entry with a matching id wins even when the index points elsewhere. A null
        // catalog skips both lookups and goes straight to the chapter's own name.
        if (catalog != null) {
            // 方案一：使用当前章节的chapterId去比对
            if (currentChapter != null) {
                int chapterId = currentChapter.getChapterInfo().getChapterId();
                for (int index = 0; index < catalog.size(); index++) {
                    ICatalogItem item = catalog.get(index);
                    if (item != null && item.getChapterId() == chapterId) {
                        return item.getName();
                    }
                }
            }

            // 方案二：使用当前章节索引号去目录找出当前章节名称
            if (TextChapter.isValidChapterIndex(currentChapterIndex)) {
                // The chapter index counts from one while the catalog list counts from zero, so
                // index 3 reads list element 2.
                ICatalogItem item = (ICatalogItem) ListUtils.getItem(catalog.getCatalog(), currentChapterIndex - 1);
                if (item != null) {
                    return item.getName();
                }
            }
        }

        // 方案三：使用当前章节名称
        return currentChapter != null ? currentChapter.getChapterInfo().getName() : null;
    }
}
