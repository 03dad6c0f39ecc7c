/*
 * Declares how a book's whole catalog and its single chapters are obtained, each returned as an
 * Observable of DTO.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;

import io.reactivex.Observable;

/**
 * 目录数据获取者，通过书籍实体对象获取某一本书的目录或章节
 */

public interface CatalogRepository<B extends IBook, C extends ICatalogItem> {

    /**
     * The item C selects which chapter of the book is loaded.
     */
    Observable<DTO<IChapter>> getChapter(B book, C item);

    Observable<DTO<ICatalog>> getCatalog(B book);

}
