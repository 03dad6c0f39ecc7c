/*
 * Listener for a chapter order request: onStart and onEnd bracket either the ordered TextChapter
 * with its OrderChapterInfo or the failure.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;

public interface ChapterOrderCallback {

    void onStart();

    void onSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo);

    void onFailed(IflyException ex);

    void onEnd();
}
