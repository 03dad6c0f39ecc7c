package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.bean.Range;

/**
 * A chapter of a local txt book: its character range in the file's text. A long chapter is cut in
 * parts that keep the name and count up smallIndex.
 */
public class LocalCatalogItem extends BaseCatalogItem {
    public String index;
    public String name;
    public Range range;
    /**
     * 0 unless set; the constructor does not take it.
     */
    public int smallIndex;

    public LocalCatalogItem(String index, String name, Range range) {
        this.index = index;
        this.name = name;
        this.range = range;
    }

    @Override
    public String getChapterIndex() {
        return index;
    }

    /**
     * Same value as index read as a number; -1 when index is null or not a number.
     */
    @Override
    public int getChapterId() {
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public Range getRange() {
        return range;
    }

    @Override
    public String toString() {
        return "LocalCatalogItem{index='" + index + "', name='" + name + "', range=" + range + ", smallIndex=" + smallIndex + "}";
    }
}
