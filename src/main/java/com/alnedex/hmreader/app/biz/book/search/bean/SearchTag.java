/*
 * Data bean holding the books recommended for a search tag.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SearchTag {
    public List<CategoryBook> books;
}
