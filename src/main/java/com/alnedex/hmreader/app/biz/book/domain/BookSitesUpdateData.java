/*
 * Serializable wrapper that holds the per-site book updates under the field name booksites.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class BookSitesUpdateData implements Serializable {
    public List<BookSitesUpdate> booksites;
}
