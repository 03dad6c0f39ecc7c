package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;

/**
 * Describe: html抽取器
 */
public abstract class HtmlExtractor implements HMExtractor {

}
