/*
 * Callbacks around a chapter purchase: one when buying starts, and one with the order outcome, its
 * chapter info and any error.
 */
package com.alnedex.hmreader.app.biz.user.action;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;

public interface ChapterBuyListener {

    void onBuyStart();

    void onOrderResult(boolean success, OrderChapterInfo chapterInfo, IflyException exception);
}
