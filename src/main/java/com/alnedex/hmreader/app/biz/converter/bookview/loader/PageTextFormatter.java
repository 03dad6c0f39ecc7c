/*
 * Builds one-based "current/total" progress labels; for example, index 0 of 12 gives "1/12".
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.pagination.PageLine;

public class PageTextFormatter {
    /**
     * lastLine must be non-null.
     */
    public static final String formatPageProgress(PageLine lastLine) {
        return formatProgress(lastLine.index, lastLine.count);
    }

    public static final String formatProgress(int index, int count) {
        return (index + 1) + "/" + count;
    }
}
