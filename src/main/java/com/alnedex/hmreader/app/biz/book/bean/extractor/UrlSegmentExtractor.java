/*
 * Returns one segment of a URL string split on a separator.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

public class UrlSegmentExtractor extends UrlExtractor {
    private String mSep;
    private int mIndex;

    /**
     * @param sep   分隔符
     * @param index segment下标
     */
    public UrlSegmentExtractor(String sep, int index) {
        mSep = sep;
        mIndex = index;
    }

    @Override
    public String extract(String in) {
        String result = null;
        // mSep is treated as a regular expression, and trailing empty segments are dropped, so
        // splitting a/b/ on / gives [a, b] and index 2 yields null.
        String[] segments = in.split(mSep);
        if (segments == null || segments.length == 0 || segments.length <= mIndex) {
        } else {
            result = segments[mIndex];
        }
        return result;
    }
}
