/*
 * Wraps a flat list of EPub catalog entries as an ICatalog; size and item lookup go through
 * ListUtils instead of touching items directly, and type is returned unchanged.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

public class EPubFlatCatalog implements ICatalog {

    public int type;
    public List<EPubFlatCatalogItem> items;

    @Override
    public List<EPubFlatCatalogItem> getCatalog() {
        return items;
    }

    @Override
    public int size() {
        return ListUtils.size(items);
    }

    @Override
    public EPubFlatCatalogItem get(int i) {
        return ListUtils.getItem(items, i);
    }

    @Override
    public int getType() {
        return type;
    }
}
