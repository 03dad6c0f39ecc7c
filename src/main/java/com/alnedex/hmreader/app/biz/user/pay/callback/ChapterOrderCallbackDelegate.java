/*
 * Wraps another ChapterOrderCallback and forwards each of the four events to it with the same
 * arguments. A caller can therefore hand over a listener that may be null without checking it at
 * every call site. With a null delegate every event is dropped.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;

public class ChapterOrderCallbackDelegate implements ChapterOrderCallback {

    /**
     * Assigned only in the constructor and may be null, which is why each forwarding method checks
     * it before calling through.
     */
    private ChapterOrderCallback delegate;

    public ChapterOrderCallbackDelegate(ChapterOrderCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        if (null != delegate) {
            delegate.onStart();
        }
    }

    @Override
    public void onSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        if (null != delegate) {
            delegate.onSuccess(textChapter, orderChapterInfo);
        }
    }

    @Override
    public void onFailed(IflyException ex) {
        if (null != delegate) {
            delegate.onFailed(ex);
        }
    }

    @Override
    public void onEnd() {
        if (null != delegate) {
            delegate.onEnd();
        }
    }
}
