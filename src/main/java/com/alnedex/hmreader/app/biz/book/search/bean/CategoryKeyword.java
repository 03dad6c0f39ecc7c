/*
 * Data bean for a matched category word: ids for three category levels, names for the second and
 * third, and its recommended books.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 类别词
 */
@Keep
public class CategoryKeyword {

    public String firstCategoryId;
    public String secondCategoryId;
    public String thirdCategoryId;
    public String secondCategoryName;
    public String thirdCategoryName;
    public List<CategoryBook> books;

}
