/*
 * Callbacks through which an author-info load reports its start, its Author or IflyException
 * result, and its end.
 */
package com.alnedex.hmreader.app.biz.book.reading.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.Author;

public interface AuthorInfoView {

    void onLoadAuthorInfoStart();

    void onLoadAuthorInfoSuccess(Author authorInfo);

    void onLoadAuthorInfoFailed(IflyException e);

    void onLoadAuthorInfoEnd();
}
