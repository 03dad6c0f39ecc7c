/*
 * Drives one EPUB download for a book and reports its progress to a View2. startDownload asks the
 * inner EpubInfoPresenter for the download info, and that presenter calls back into
 * setDownloadListener with the info, or into startLoading on failure. The book's password must be
 * saved before the download starts, and only after that succeeds is the download started with this
 * presenter as its listener. fullDownload records which copy was started so that onComplete can
 * tell the view.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.EPubPassword;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.user.download.localdata.EPubPasswordStore;
import com.alnedex.hmreader.app.biz.user.download.epub.DownloadHelper;
import com.alnedex.hmreader.app.biz.user.download.epub.EpubDownloadRequest;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.download.presenter.DownloadPresenter;
import com.alnedex.hmreader.common.download2.DownloadListener2;

import io.reactivex.functions.Consumer;

public class EpubDownloadPresenter extends BasePresenter<EpubDownloadPresenter.View2> implements DownloadPresenter, DownloadListener2<EpubDownloadRequest> {

    private final Book book;
    private final EpubInfoPresenter infoPresenter;
    private final int type;
    /**
     * Set just before a download starts and read in onComplete; it stays false until then.
     */
    private boolean fullDownload;


    public EpubDownloadPresenter(Book book, int type) {
        this.book = book;
        this.infoPresenter = new EpubInfoPresenter();
        // Attaching this presenter as the info presenter's view is what routes its results back to
        // setDownloadListener and startLoading.
        this.infoPresenter.attachView(this);
        this.type = type;
    }

    public void startDownload() {
        // Always requests the info with type 1; this presenter's own type only affects which URL
        // is used afterwards.
        infoPresenter.loadInfo(book, 1);
    }

    @Override
    public void setDownloadListener(EpubDownloadInfo downloadInfo) {

        View2 view = getView();
        if (view == null) {
            return;
        }
        // Type 1 prefers the full URL and falls back to the free one. A blank URL, or the text
        // "null" in any letter case, counts as missing, and if neither URL is present the view
        // gets onError.
        if (type == 1) {
            if (StringUtils.isNotBlank(downloadInfo.allUrl) && !"null".equalsIgnoreCase(downloadInfo.allUrl)) {
                fullDownload = true;
                downloadEpub(downloadInfo, downloadInfo.allUrl, 1);
            } else if (StringUtils.isNotBlank(downloadInfo.freeUrl) && !"null".equalsIgnoreCase(downloadInfo.freeUrl)) {
                fullDownload = false;
                downloadEpub(downloadInfo, downloadInfo.freeUrl, 0);
            } else {
                view.onError(this);
            }

        }else{
            // Other types only use the full URL; without one, the view gets onStart and nothing is
            // downloaded.
            if(StringUtils.isBlank(downloadInfo.allUrl) || "null".equalsIgnoreCase(downloadInfo.allUrl)){
                view.onStart(this);
            }else{
                fullDownload = true;
                downloadEpub(downloadInfo, downloadInfo.allUrl, 1);
            }
        }
    }



    @Override
    public void startLoading() {
        View2 view = getView();
        if (view != null) {
            view.onError(this);
        }
    }


    @SuppressLint("CheckResult")
    private void downloadEpub(final EpubDownloadInfo info, String fullUrl, final int allChapters) {

        // The password, keyed by book id together with allChapters, is saved before the download
        // starts. If the save returns false or throws, the view gets onError and nothing is
        // downloaded.
        EPubPasswordStore.getInstance().save(new EPubPassword(info.bookId, info.secretKey, allChapters))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if(allChapters == 1){
                                // The buy status is written only for full downloads, using the
                                // server's orderStatus.
                                BookBuyStatusStore.setBuyStatus(book, info.orderStatus);
                            }
                            DownloadHelper.startDownload(new EpubDownloadRequest(info, allChapters), EpubDownloadPresenter.this);
                        } else {
                            View2 view = getView();
                            if (view != null) {
                                view.onError(EpubDownloadPresenter.this);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        View2 view = getView();
                        if (view != null) {
                            view.onError(EpubDownloadPresenter.this);
                        }
                    }
                });
    }

    @Override
    public void onComplete(EpubDownloadRequest item) {
        View2 view = getView();
        if (view != null) {
            view.onFinished(this, fullDownload);
        }
    }

    @Override
    public void onFailure(EpubDownloadRequest item, String errorNo, String errorDesc) {
        View2 view = getView();
        if (view != null) {
            view.onError(this);
        }
    }

    @Override
    public void onProgress(EpubDownloadRequest item, int progress, float speed) {
        View2 view = getView();
        if (view != null) {
            // The view receives the speed value; the int progress is not passed on.
            view.onProgress(this, speed);
        }
    }

    public interface View2 {

        /**
         * 开始下载的回调
         */
        void onStart(EpubDownloadPresenter presenter);

        /**
         * 下载进度回调
         *
         * @param progress 下载进度
         */
        void onProgress(EpubDownloadPresenter presenter, float progress);

        /**
         * 下载完成
         *
         * @param allDownload 全本还是试章
         */
        void onFinished(EpubDownloadPresenter presenter, boolean allDownload);

        /**
         * 下载过程中出错，失败
         */
        void onError(EpubDownloadPresenter presenter);
    }
}
