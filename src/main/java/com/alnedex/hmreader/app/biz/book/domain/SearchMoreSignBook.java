package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 搜索更多来源
 */
@Keep
public class SearchMoreSignBook {
}
