/*
 * A named tag for a book, built either empty or from a name.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

@Keep
public class BookTag {
    public String name; // 标签

    public BookTag() {

    }

    public BookTag(String name) {
        this.name = name;
    }
}
