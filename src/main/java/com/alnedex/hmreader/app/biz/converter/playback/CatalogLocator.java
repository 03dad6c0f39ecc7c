/*
 * Maps a page index inside one EPUB chapter to the catalog entry that covers it. The entries are
 * paired with their starting page index, and the code relies on those starts being in ascending
 * order.
 */
package com.alnedex.hmreader.app.biz.converter.playback;

import com.iflytek.epub.bean.Pair;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.lab.util.ListUtils;

import java.util.List;

public class CatalogLocator {

    public List<Pair<Integer, EPubCatalogItem>> items;
    public int chapterIndex;

    public static CatalogLocator create(int chapterIndex, List<Pair<Integer, EPubCatalogItem>> items) {
        CatalogLocator locator = new CatalogLocator();
        locator.chapterIndex = chapterIndex;
        locator.items = items;
        return locator;
    }

    /**
     * Returns null when the list is empty or the chapter differs. Each entry covers pages from its
     * start up to the next entry's start. For example, with starts 0, 5 and 9, page 6 gives the
     * second entry and page 12 the last. A page below the first start falls back to the first
     * entry.
     */
    public EPubCatalogItem findItem(int chapterIndex, int pageIndex) {
        // 目录项为空
        if (ListUtils.isEmpty(items)) {
            return null;
        }
        // 不在章节里面
        if (chapterIndex != this.chapterIndex) {
            return null;
        }
        EPubCatalogItem item = items.get(0).second;
        int size = items.size();
        for (int i = 0; i < size - 1; i++) {
            Pair<Integer, EPubCatalogItem> current = items.get(i);
            Pair<Integer, EPubCatalogItem> next = items.get(i + 1);
            if (pageIndex >= current.first && pageIndex < next.first) {
                return current.second;
            }
        }
        Pair<Integer, EPubCatalogItem> last = items.get(size - 1);
        if (pageIndex >= last.first) {
            item = last.second;
        }
        return item;
    }

}
