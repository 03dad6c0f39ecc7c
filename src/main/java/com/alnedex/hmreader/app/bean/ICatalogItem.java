package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * One entry of a book's catalog.
 */
public interface ICatalogItem extends Serializable {

    String getChapterIndex();

    int getChapterId();

    String getName();

    boolean isUnpaid();
}
