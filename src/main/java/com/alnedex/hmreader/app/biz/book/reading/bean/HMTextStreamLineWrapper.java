/*
 * Mutable holder that ties a Paragraph line to the index of the chapter it came from.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.alnedex.hmreader.pagination.Paragraph;

/**
 * Description: 行数据本身不带chapter字段
 * 这里自己加一个
 */
public class HMTextStreamLineWrapper {
    public int mChapterIndex;
    public Paragraph mLine;
}
