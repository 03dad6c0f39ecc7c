/*
 * Reads the value of one query parameter from a URL string.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

import android.net.Uri;

import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * Describe: url query抽取器
 */
public class UrlQueryExtractor extends UrlExtractor {

    private String mKey;

    public UrlQueryExtractor(String key) {
        mKey = key;
    }

    @Override
    public String extract(String in) {
        String result = null;
        // Any exception from parsing or lookup goes to ExceptionHandler and yields null, as does a
        // URL without the key.
        try {
            Uri uri = Uri.parse(in);
            result = uri.getQueryParameter(mKey);
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
        return result;
    }
}
