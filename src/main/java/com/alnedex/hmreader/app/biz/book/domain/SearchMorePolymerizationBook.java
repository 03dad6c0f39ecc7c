/*
 * Empty marker type; passing one to SearchInfo selects the TYPE_SERCHER_MORE_POLYMERIZATION_BOOK
 * form.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

@Keep
public class SearchMorePolymerizationBook {
}
