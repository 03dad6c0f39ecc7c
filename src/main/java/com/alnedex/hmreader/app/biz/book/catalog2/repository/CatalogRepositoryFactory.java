/*
 * Chooses a CatalogRepository by book type: 1 gives BookCatalogRepository, 2 gives
 * LocalCatalogRepository, and any other type gives null. A null book throws
 * IllegalArgumentException.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.alnedex.hmreader.app.bean.IBook;

public class CatalogRepositoryFactory {

    public static CatalogRepository create(IBook book) {
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        }

        return book.getType() == 1
                ? new BookCatalogRepository()
                : book.getType() == 2 ? new LocalCatalogRepository() : null;
    }

}
