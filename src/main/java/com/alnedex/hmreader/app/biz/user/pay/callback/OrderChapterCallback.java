/*
 * Listener for a chapter order: onStart and onEnd bracket either the resulting OrderChapterInfo or
 * the failure. Unlike ChapterOrderCallback, it does not receive the TextChapter.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;

public interface OrderChapterCallback {

    void onStart();

    void onSuccess(OrderChapterInfo orderChapterInfo);

    void onFailed(IflyException ex);

    void onEnd();
}
