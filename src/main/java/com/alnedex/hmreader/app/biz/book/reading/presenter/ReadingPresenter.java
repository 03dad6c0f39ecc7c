/*
 * Base for presenters that load a book chapter at a position and report to a ReadingController;
 * subclasses decide how the chapter is fetched.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.view.ReadingController;

public abstract class ReadingPresenter extends BasePresenter<ReadingController> {

    public abstract void loadChapter(IBook book, int chapterNo, int position);
}
