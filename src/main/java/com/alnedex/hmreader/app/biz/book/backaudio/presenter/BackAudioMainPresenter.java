/*
 * Holds a background-audio repository, and clearCache starts its list refresh and discards the
 * result.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.biz.book.backaudio.model.BackAudioRepository;

public class BackAudioMainPresenter extends BasePresenter<Object> {

    private BackAudioRepository model;

    public BackAudioMainPresenter() {
        this.model = new BackAudioRepository();
    }

    public void clearCache() {
        model.updateBackAudioList()
                .subscribe();
    }
}
