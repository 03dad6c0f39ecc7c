package com.alnedex.hmreader.app.biz.book.catalog.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * Results of loading a book's text catalog for the site being read.
 */
public interface CatalogCallback {

    /**
     * CatalogLoader calls onStart before the request, then onFinish, then exactly one of onSuccess
     * or onError.
     */
    void onStart();

    void onFinish();

    void onSuccess(List<TextChapterInfo> chapters, String site);

    void onError(IflyException e);
}
