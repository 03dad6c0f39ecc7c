/*
 * Wraps a list of LocalCatalogItem, which starts empty, together with a type code for ICatalog
 * callers. getCatalog returns the public list itself, so changes made through that list show up in
 * size and get.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters found in a local txt book.
 */
public class LocalCatalog implements ICatalog<LocalCatalogItem> {

    public List<LocalCatalogItem> catalog = new ArrayList<>();
    public int type;

    @Override
    public List<LocalCatalogItem> getCatalog() {
        return catalog;
    }

    @Override
    public int size() {
        return ListUtils.size(catalog);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public LocalCatalogItem get(int position) {
        return ListUtils.getItem(catalog, position);
    }
}
