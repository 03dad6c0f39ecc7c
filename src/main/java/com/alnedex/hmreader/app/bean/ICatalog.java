package com.alnedex.hmreader.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A book's catalog: its entries in order.
 */
public interface ICatalog<T extends ICatalogItem> extends Serializable {

    List<T> getCatalog();

    /**
     * get takes positions from 0 to size() - 1.
     */
    int size();

    int getType();

    T get(int position);
}
