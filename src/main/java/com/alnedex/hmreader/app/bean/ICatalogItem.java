package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * One entry of a book's catalog.
 */
public interface ICatalogItem extends Serializable {

    /**
     * Kept as a string; getChapterIndex(int) gives the number.
     */
    String getChapterIndex();

    /**
     * The chapter index as a number, or defaultValue when it isn't one.
     */
    default int getChapterIndex(int defaultValue) {
        // A null index also falls back, because parseInt throws NumberFormatException on null.
        try {
            return Integer.parseInt(getChapterIndex());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    int getChapterId();

    String getName();

    boolean isUnpaid();
}
