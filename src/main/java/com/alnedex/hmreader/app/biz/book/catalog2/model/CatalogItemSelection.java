/*
 * Pairs a catalog item with a selected flag; both fields are public and start as null and false.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.model;

import com.alnedex.hmreader.app.bean.ICatalogItem;

/**
 * Description : 目录项选择
 */

public class CatalogItemSelection {
    public ICatalogItem catalogItem;
    public boolean selected;

}
