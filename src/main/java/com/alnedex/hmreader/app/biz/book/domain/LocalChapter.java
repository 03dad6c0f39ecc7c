package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.bean.LocalCatalogItem;

/**
 * 本地章节概念
 */
public class LocalChapter extends ChapterBase<LocalCatalogItem> {

}
