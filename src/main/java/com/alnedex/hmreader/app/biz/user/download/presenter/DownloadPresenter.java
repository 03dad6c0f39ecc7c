/*
 * Presenter contract: receive an EpubDownloadInfo as its listener, then start loading.
 */
package com.alnedex.hmreader.app.biz.user.download.presenter;

import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;

public interface DownloadPresenter {

    void setDownloadListener(EpubDownloadInfo downloadListener);

    void startLoading();
}
