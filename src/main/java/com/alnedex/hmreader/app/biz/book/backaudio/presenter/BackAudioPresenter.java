/*
 * An empty presenter with an untyped view that adds nothing to BasePresenter.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;

public class BackAudioPresenter extends BasePresenter<Object> {
}
