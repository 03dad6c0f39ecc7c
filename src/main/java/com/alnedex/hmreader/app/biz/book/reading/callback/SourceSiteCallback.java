package com.alnedex.hmreader.app.biz.book.reading.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;

import java.util.List;

/**
 * Results of loading the source sites a web novel can be read from.
 */
public interface SourceSiteCallback {

    void onError(IflyException e);

    /**
     * SourceSiteLoader calls this on the main thread, and only with a non-empty list.
     */
    void onSuccess(List<BookSitesUpdate> bookSitesUpdateList);
}
