/*
 * Data bean pairing a category keyword result with a tag result.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

@Keep
public class SearchCatagoryAndLabel {
    public CategoryKeyword category;
    public SearchTag tag;
}
