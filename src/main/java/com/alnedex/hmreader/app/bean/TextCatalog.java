/*
 * Implements ICatalog over a public, mutable list of TextChapterInfo plus a public type code; get
 * leaves out-of-range handling to ListUtils.getItem.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class TextCatalog implements ICatalog {

    public List<TextChapterInfo> catalog = new ArrayList<>();
    public int type;

    @Override
    public List<TextChapterInfo> getCatalog() {
        return catalog;
    }

    @Override
    public int size() {
        return catalog.size();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public TextChapterInfo get(int position) {
        return ListUtils.getItem(catalog, position);
    }
}
