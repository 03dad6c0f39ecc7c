/*
 * Loads the catalog of a local EPUB. The book is fetched from BookCache by its file path, given
 * status 2, shown to the view, and parsed through the base parseBook with a null tag. buildItems
 * turns the flattened catalog into rows. None of the rows is editable, and each is flagged by
 * whether its content exists in the book's reader.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemInfo;
import com.alnedex.hmreader.common.cache.BookCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:本地文件目录加载
 *
 */
public class LocalCatalogPresenter extends BaseCatalogPresenter {

    @Override
    public void loadCatalog(IBook book) {
        // The cast needs a LocalBook, because the cache is keyed by the book's file path.
        StreamEPubBook epub = BookCache.getBook(((LocalBook) book).getPath());
        epub.setBookStatus(2);
        ParseView parseView = getView();
        if (parseView != null) {
            parseView.showLoading();
            parseView.onBookReady(epub);
        }
        parseBook(epub, null);
    }

    @Override
    protected List<CatalogItemInfo> buildItems(StreamEPubBook epub, EPubCatalog catalog, Object tag) {
        List<EPubCatalogItem> list = catalog.flat();
        List<CatalogItemInfo> items = new ArrayList<>(list.size());
        for (EPubCatalogItem item : list) {
            boolean downloaded = item.isContentItemExists(epub.getReader());
            items.add(new CatalogItemInfo(item, false, downloaded));
        }
        return items;
    }
}
