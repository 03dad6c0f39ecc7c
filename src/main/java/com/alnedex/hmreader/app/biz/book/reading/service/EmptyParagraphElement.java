/*
 * A paragraph element with no content, made by passing null to the HMParagraphElement constructor.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;

/**
 * 空的段落元素
 */
public class EmptyParagraphElement extends HMParagraphElement {

    public EmptyParagraphElement() {
        super(null);
    }

}
