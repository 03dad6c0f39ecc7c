/*
 * Returns one capture group from the first regular-expression match in a URL string, or null when
 * nothing matches.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRegularExtractor extends UrlExtractor {
    private final String mRegular;
    private final Pattern mPattern;
    private int mIndex;

    /**
     * @param regular 正则表达式 必须
     * @param index   组下标  必须
     */
    public UrlRegularExtractor(String regular, int index) {
        if (StringUtils.isBlank(regular)) {
            throw new IllegalArgumentException("RegularPattern: regular is blank");
        }
        this.mRegular = regular;
        this.mPattern = Pattern.compile(mRegular);
        // index is zero-based: extract reads group index + 1, since group 0 is the whole match.
        this.mIndex = index;
    }

    @Override
    public String extract(String in) {
        String result = null;
        Matcher matcher = mPattern.matcher(in);
        // The first match decides the result. An index beyond the pattern's groups throws on every
        // match; each exception goes to ExceptionHandler and the result stays null.
        while (matcher.find()) {
            try {
                result = matcher.group(mIndex + 1);
                break;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return result;
    }
}
