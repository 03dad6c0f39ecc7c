/*
 * Loads the catalog of an online book and prefers an EPUB already on disk. When the full-book file
 * is missing, it requests download info. From that it records whether a full catalog URL exists,
 * retries the local files, and otherwise saves the key and downloads the full or trial file,
 * reloading from disk once the download completes. The Boolean3 passed to parseBook returns to
 * buildItems as its tag and decides which rows are editable. The book, the download request and
 * hasAltCatalog are shared across these asynchronous steps.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.EPubPassword;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.download.epub.DownloadHelper;
import com.alnedex.hmreader.app.biz.user.download.epub.EpubDownloadRequest;
import com.alnedex.hmreader.app.biz.user.download.localdata.EPubPasswordStore;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.cache.BookCache;
import com.alnedex.hmreader.common.download2.DownloadListener2;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:在线书籍目录预览器
 *
 */
public class OnlineCatalogPresenter extends BaseCatalogPresenter implements DownloadListener2<EpubDownloadRequest> {

    /**
     * Set by loadCatalog and read by every later callback, so loadCatalog must run before any of
     * them.
     */
    private IBook book;
    private EpubDownloadRequest downloadTask;
    /**
     * True when the download info carried a usable full-book URL. onComplete turns it into the
     * Boolean3 tag for the reload.
     */
    private boolean hasAltCatalog;

    @Override
    public void loadCatalog(IBook book) {
        this.book = book;
        ParseView parseView = getView();
        if (parseView != null) {
            parseView.showLoading();
        }
        File epubFile = FileManager.getEpubFile(true, book.getBookId());
        // Only the full-book file is checked here. A book with just a trial file on disk still
        // goes through the download info request.
        if (epubFile == null || !epubFile.exists()) {
            BookApi.loadDownloadInfo((Book) book, 1, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultDto<EpubDownloadInfo>>() {
                        @Override
                        public void accept(ResultDto<EpubDownloadInfo> dto) throws Exception {
                            if (dto.success()) {
                                // An ordered book is recorded as bought (status 1) before the
                                // catalog is handled.
                                if (dto.data.isOrdered() && OnlineCatalogPresenter.this.book instanceof Book) {
                                    BookBuyStatusStore.setBuyStatus((Book) OnlineCatalogPresenter.this.book, 1);
                                }
                                handleCatalogInfo(dto.data);
                            } else {
                                // An unsuccessful response and a thrown error both reach
                                // handleCatalogInfo with null, which means only the local files
                                // are tried.
                                handleCatalogInfo(null);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleCatalogInfo(null);
                        }
                    });
        } else {
            loadBookFile(book, Boolean3.UNDEFINED);  //直接加载本地已有文件
        }
    }

    private void handleCatalogInfo(EpubDownloadInfo info) {
        // With no info, a missing local file is the only case shown as an error, and no download
        // is attempted.
        if (info == null) {
            if (!loadBookFile(book, Boolean3.UNDEFINED)) {//直接尝试加载本地文件，加载失败则提示出错
                ParseView parseView = getView();
                if (parseView != null) {
                    parseView.hideLoading();
                    parseView.showError("请求目录出错");
                }
            }
        } else {
            // A blank allUrl, or the text "null" in any letter case, counts as absent. For
            // example, "NULL" gives false.
            hasAltCatalog = StringUtils.isNotBlank(info.allUrl) && !"null".equalsIgnoreCase(info.allUrl);
            // A file already on disk is parsed with the tag derived above. Only when no file
            // exists does the download path run.
            if (!loadBookFile(book, hasAltCatalog ? Boolean3.TRUE : Boolean3.FALSE)) { //直接尝试加载本地文件。更新目录
                loadCatalogUrl(info);
            }
        }
    }

    private void loadCatalogUrl(EpubDownloadInfo info) {
        // The full-book URL wins over the trial one. fileType is 1 for the full book and 0 for the
        // trial.
        if (StringUtils.isNotBlank(info.allUrl) && !"null".equalsIgnoreCase(info.allUrl)) {    //全本
            hasAltCatalog = true;
            openCatalogFile(info, info.allUrl, 1);
        } else if (StringUtils.isNotBlank(info.freeUrl) && !"null".equalsIgnoreCase(info.freeUrl)) {       //试读本
            hasAltCatalog = false;
            openCatalogFile(info, info.freeUrl, 0);
        } else {
            ParseView parseView = getView();
            if (parseView != null) {
                parseView.hideLoading();
                parseView.showError("加载目录出错");
            }
        }
    }

    @SuppressLint("CheckResult")
    private void openCatalogFile(final EpubDownloadInfo info, String catalogUrl, final int fileType) {
        // The key is stored before the download starts. The download begins only when the save
        // reports true, and any other outcome shows the error.
        EPubPasswordStore.getInstance().save(new EPubPassword(info.bookId, info.secretKey, fileType))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            // The buy status from orderStatus is stored only for a full-book
                            // download.
                            if (fileType == 1 && OnlineCatalogPresenter.this.book instanceof Book) {
                                BookBuyStatusStore.setBuyStatus((Book) OnlineCatalogPresenter.this.book, info.orderStatus);
                            }
                            OnlineCatalogPresenter.this.downloadTask = new EpubDownloadRequest(info, fileType);
                            DownloadHelper.startDownload(downloadTask, OnlineCatalogPresenter.this);
                        } else {
                            ParseView parseView = getView();
                            if (parseView != null) {
                                parseView.hideLoading();
                                parseView.showError("加载目录出错");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ParseView parseView = getView();
                        if (parseView != null) {
                            parseView.hideLoading();
                            parseView.showError("加载目录出错");
                        }
                    }
                });
    }

    @Override
    protected List<CatalogItemInfo> buildItems(StreamEPubBook epub, EPubCatalog catalog, Object tag) {
        List<EPubCatalogItem> list = catalog.flat();
        List<CatalogItemInfo> items = new ArrayList<>(list.size());
        // loadBookFile turns UNDEFINED into TRUE or FALSE before calling parseBook, so the tag
        // seen here is TRUE or FALSE.
        boolean hasAltCatalog = ((Boolean3) tag) == Boolean3.TRUE;
        for (EPubCatalogItem item : list) {
            boolean downloaded = item.isContentItemExists(epub.getReader());
            // Example: with no full catalog, an entry not yet downloaded is editable and a
            // downloaded one is not. With a full catalog, no entry is editable.
            boolean editable = !downloaded && !hasAltCatalog;  //未下载且没有全本目录时为true
            items.add(new CatalogItemInfo(item, editable, downloaded));
        }
        return items;
    }

    @Override
    public void detachView() {
        super.detachView();
        DownloadHelper.addListener(downloadTask, this);
    }

    /**
     * Returns true only when a file was found, opened and passed to parseBook. If the full-book
     * file exists, it is opened encrypted with status 2 and UNDEFINED becomes TRUE. Otherwise the
     * trial file is opened unencrypted with status 1 and UNDEFINED becomes FALSE. An explicit TRUE
     * or FALSE is kept in both cases.
     */
    private boolean loadBookFile(IBook book, Boolean3 buildDownloadedOnly) {
        boolean flag = false;
        boolean needEncrypted = true;
        int bookStatus = 2;   //默认全本
        File file = FileManager.getEpubFile(true, book.getBookId());
        if (!file.exists()) {
            needEncrypted = false;
            file = FileManager.getEpubFile(false, book.getBookId());
            if (buildDownloadedOnly == Boolean3.UNDEFINED) { //未指定时默认为FALSE
                buildDownloadedOnly = Boolean3.FALSE;
            }
            bookStatus = 1;  //试读
        } else if (buildDownloadedOnly == Boolean3.UNDEFINED) { //有全本文件时默认为TRUE
            buildDownloadedOnly = Boolean3.TRUE;
        }
        if (file.exists()) {
            // The path used is that of whichever file was chosen above, and needEncrypted matches
            // that choice.
            StreamEPubBook epub = BookCache.openBook((Book) book, file.getAbsolutePath(), needEncrypted);
            epub.setBookStatus(bookStatus);
            ParseView parseView = getView();
            if (parseView != null) {
                parseView.onBookReady(epub);
            }
            parseBook(epub, buildDownloadedOnly);
            flag = true;
        }
        return flag;
    }

    @Override
    public void onComplete(EpubDownloadRequest request) {
        ParseView parseView = getView();
        if (parseView != null) {
            // The book is reloaded from disk only while a view is attached, with the tag taken
            // from hasAltCatalog as it was set before the download.
            loadBookFile(book, hasAltCatalog ? Boolean3.TRUE : Boolean3.FALSE);
        }
    }

    @Override
    public void onFailure(EpubDownloadRequest request, String errorCode, String errorMessage) {
        ParseView parseView = getView();
        if (parseView != null) {
            parseView.hideLoading();
            parseView.showError("加载目录出错");
        }
    }

    @Override
    public void onProgress(EpubDownloadRequest request, int fileSize, float percent) {
        ParseView parseView = getView();
        if (parseView != null) {
            // The percent is truncated to an int, so 42.9 shows as 42.
            parseView.setProgress((int) percent);
        }
    }
}
