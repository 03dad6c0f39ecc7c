/*
 * Base for URL-oriented extractors, adding only a public usage-description field.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;

public abstract class UrlExtractor implements HMExtractor {

    /**
     * 使用方法描述
     */
    public String mUsage;
}
