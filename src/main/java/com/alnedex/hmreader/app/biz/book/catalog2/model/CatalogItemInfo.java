/*
 * Mutable row state that pairs an EPUB catalog entry with expanded and selected flags, as returned
 * by buildItems and passed to showItems.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.model;

import com.iflytek.epub.model.EPubCatalogItem;

public class CatalogItemInfo {
    public EPubCatalogItem catalogItem;
    public boolean expanded;
    public boolean selected;

    public CatalogItemInfo(EPubCatalogItem catalogItem, boolean expanded, boolean selected) {
        this.catalogItem = catalogItem;
        this.expanded = expanded;
        this.selected = selected;
    }

}
