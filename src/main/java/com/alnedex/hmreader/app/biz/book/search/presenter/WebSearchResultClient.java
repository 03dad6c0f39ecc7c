/*
 * Watches a WebView as pages load, extracts each page's HTML, parses it against site rules and
 * reports page state to a WebResultView. Several events call queryHtml on the main extractor:
 * onPageFinished, onProgressChanged reaching 100, onLoadResource on a changed URL and the
 * DOMContentLoaded bridge. The HTML comes back through a JavaScript bridge, is posted to the UI
 * thread, is filtered for stale or unchanged pages, and is parsed on a single background thread.
 * The parsed HMWebPage becomes currentPage and drives PageStateHelper. pageLoaded decides whether
 * onPageFinished reports an error or extracts HTML.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.ProgressWebView;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.DiskCacheManager;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.ExternalLinkWebViewClient;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 网页内容加载监控客户端
 *
 */
public class WebSearchResultClient extends ExternalLinkWebViewClient implements ProgressWebView.IOnReceivedPageInfoListener, DOMContentLoadedTool.DomLoadedListener {

    private Context context;

    private WebResultView resultView;

    /**
     * Site rules from WebMatcherPresenter. The value is null until the load finishes or after it
     * fails, and it is passed as is to every parse.
     */
    public WebMatcherWrapper matcherWrapper;

    /**
     * Forwarded to PageStateHelper as the search flag; while it is set, parsed pages never offer
     * search.
     */
    public boolean searchMode;

    /**
     * Receives HTML from querySecondaryHtml straight from the bridge callback, with no URL check
     * and no hop to the UI thread.
     */
    public ExtractHTMLTool.HtmlSourceListener htmlListener;

    private WebMatcherPresenter matcherPresenter;

    /**
     * The last parse result. It is compared with incoming HTML to skip duplicate parses and with
     * the WebView URL to trigger new extraction.
     */
    private HMWebPage currentPage;

    private List<SearchEngine> searchEngines;

    private ExtractHTMLTool secondaryHtmlExtractor;

    private ExtractHTMLTool htmlExtractor;

    private View contentView;

    private DOMContentLoadedTool domTool;

    public WebSearchResultClient(Context context, WebView webView, View contentView, WebResultView webResultView) {
        this.context = context;
        this.contentView = contentView;
        // The inherited webView must be set before the extractors are built, because they register
        // their bridges on it. initMatcher must run before loadMatcher because it creates the
        // presenter.
        this.webView = webView;
        this.resultView = webResultView;
        initHtmlExtractors();
        initMatcher();
        matcherPresenter.loadMatcher();
    }

    public void setSearchEngines(List<SearchEngine> searchEngines) {
        this.searchEngines = searchEngines;
    }

    private void installDomTool() {
        if(null == domTool) {
            domTool = new DOMContentLoadedTool();
        }
        domTool.install(webView, this);
    }

    @Override
    public void onPageDomLoaded(WebView webView) {
        Logging.d("WebSearchResultClient", "onWebViewDomLoaded->queryHtml");
        // The current URL travels with the request so the reply can be checked against the page
        // shown when it arrives.
        htmlExtractor.queryHtml(webView.getUrl());
    }

    private void initHtmlExtractors() {
        if (null == htmlExtractor) {
            // The two bridges use distinct JavaScript names so their replies reach separate
            // listeners.
            htmlExtractor = new ExtractHTMLTool(webView, "HM_HtmlBridge", new ExtractHTMLTool.HtmlSourceListener() {
                @Override
                public void onSourceReceived(final String html, final String url) {
                    // Replies without a URL are dropped. The rest move to the UI thread, because
                    // JavascriptInterface methods are called off it.
                    if (null != url) {
                        Dispatch.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                onMainSourceReceived(html, url);
                            }
                        });
                    }
                }
            });
        }

        if (null == secondaryHtmlExtractor) {
            secondaryHtmlExtractor = new ExtractHTMLTool(webView, "HM_HtmlBridge2", new ExtractHTMLTool.HtmlSourceListener() {
                @Override
                public void onSourceReceived(final String html, final String url) {
                    if (null != htmlListener) {
                        htmlListener.onSourceReceived(html, url);
                    }
                }
            });
        }
    }

    private void onMainSourceReceived(final String html, final String url) {
        // Discards HTML from a page the WebView has already left.
        if (null == webView || !TextUtils.equals(url, webView.getUrl())) {
            Logging.d("WebSearchResultClient", "URL与当前页面不一致，忽略");
            return;
        }
        HMWebPage webPage = currentPage;
        if(null != webPage) {
            String originalUrl = webPage.mUrl;
            // An identical URL and identical HTML mean the same page was reported again, for
            // example by both onPageFinished and onProgressChanged, so the parse is skipped.
            if (TextUtils.equals(html, webPage.mHtml) && TextUtils.equals(url, originalUrl)) {
                Logging.d("WebSearchResultClient", "URL和HTML都相同，无需重新解析");
                return;
            }
        }
        WebSearchResultClient.this.parsePage(WebSearchResultClient.this.matcherWrapper, url, html);
    }

    public void querySecondaryHtml() {
        secondaryHtmlExtractor.queryHtml(webView.getUrl());
    }

    /**
     * Loads the URL directly and resets the error state; pageLoaded is set so the next
     * onPageFinished extracts HTML.
     */
    public void isExcludedApp(String url) {
        webView.loadUrl(url);
        if(null != resultView) {
            resultView.onUrlTitleChanged(url, null);
        }

        if(null != resultView) {
            resultView.onErrorState(false);
        }
        pageLoaded = true;
    }

    public void goBack() {
        webView.goBack();
        // Clearing the error lets the next onPageFinished extract HTML instead of reporting
        // failure.
        pageLoaded = true;
        if (null != resultView) {
            boolean backAvailable = null != webView && webView.canGoBack();
            resultView.onBackAvailable(backAvailable);
            resultView.onErrorState(false);
        }
    }

    public void reload() {
        webView.reload();
        if(null != resultView) {
            resultView.onErrorState(false);
        }
        pageLoaded = true;
    }

    private void parsePage(final WebMatcherWrapper matcherWrapper, final String url, final String html) {
        Observable.create(new ObservableOnSubscribe<DTO<HMWebPage>>() {
            @Override
            public void subscribe(final ObservableEmitter<DTO<HMWebPage>> emitter) throws Exception {
                // Runs on Schedulers.single, so parses execute one at a time in request order.
                // Non-blank HTML is also cached under its URL.
                try{
                    if(StringUtils.isNotBlank(html)) {
                        DiskCacheManager.getInstance().putCachedValueAsync(url, html);
                    }
                    RxUtils.onNextAndComplete(emitter, DTO.success(HMWebPage.parse(matcherWrapper, url, html)));
                } catch (Throwable throwable) {
                    // Any parse failure is emitted as a DTO with code 3 rather than as an error,
                    // so the stream still completes normally.
                    RxUtils.onNextAndComplete(emitter, new DTO<HMWebPage>(3));
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<HMWebPage>>() {
            @Override
            public void accept(final DTO<HMWebPage> webPageDto) throws Exception {
                onParseResult(webPageDto);
            }

            public void onParseResult(final DTO<HMWebPage> webPageDto) throws Exception {
                applyPage(webPageDto.data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                onParseError(throwable);
            }

            public void onParseError(final Throwable throwable) throws Exception {
                // A stream error clears currentPage, which PageStateHelper shows as the initial
                // state.
                applyPage((HMWebPage)null);
            }
        });
    }

    private void applyPage(HMWebPage webPage) {
        // currentPage is replaced even when the new page is null.
        currentPage = webPage;
        if (null != resultView) {
            PageStateHelper.dispatchPageState(searchMode, currentPage, searchEngines, resultView);
            boolean backAvailable = null != webView && webView.canGoBack();
            resultView.onBackAvailable(backAvailable);
            resultView.onPageParsed(currentPage);
        }
    }

    private void initMatcher() {
        if (null == matcherPresenter) {
            matcherPresenter = new WebMatcherPresenter();
            // The matcher result is stored as is; pages parsed before it arrives use the earlier
            // value.
            matcherPresenter.attachView(new WebMatcherPresenter.WebMatcherView() {
                @Override
                public void showMatcher(WebMatcherWrapper webMatcherWrapper) {
                    matcherWrapper = webMatcherWrapper;
                }
            });
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        String retUrl = this.webView.getUrl();
        if (null != resultView) {
            String newTitle = this.webView.getTitle();
            resultView.onUrlTitleChanged(retUrl, newTitle);
        }

        //每次跳转的连接必须获取页面HTML
        if(null != currentPage && !TextUtils.equals(currentPage.mUrl, retUrl)) {
            // Reached only once a page has been parsed. Before that, extraction relies on
            // onPageFinished, onProgressChanged and the DOM callback.
            Logging.d("WebSearchResultClient", "onLoadResource->queryHtml");
            htmlExtractor.queryHtml(retUrl);
        }
    }

    /**
     * False after a load error until a navigation, reload, back step or isExcludedApp call sets it
     * again. It is read only in onPageFinished.
     */
    private boolean pageLoaded = true;

    @RequiresApi(api = 21)
    @Override
    public void onReceivedError(final WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Failed subresources such as images are ignored; only the main document marks the page as
        // failed.
        if (request.isForMainFrame()) {
            if (resultView != null) {
                resultView.onErrorState(true);
            }
            pageLoaded = false;
        }
    }

    @Override
    public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
        // This legacy error callback marks failure without checking the frame.
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (resultView != null) {
            resultView.onErrorState(true);
        }
        pageLoaded = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logging.d("WebSearchResultClient", "shouldOverrideUrlLoading: " + url);
        // URLs taken by handleExternalUrl leave the error state and pageLoaded untouched;
        // otherwise the new load clears the error.
        boolean handled = handleExternalUrl(view, url);
        if (!handled) {
            if (resultView != null) {
                resultView.onErrorState(false);
            }
            pageLoaded = true;
            handled = super.shouldOverrideUrlLoading(view, url);
        }
        return handled;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public void onPageFinished(final WebView webView, String url) {
        super.onPageFinished(webView, url);
        Logging.d("WebSearchResultClient", "onPageFinished: " + pageLoaded);
        // A failed main document keeps the error view and skips HTML extraction.
        if (!pageLoaded) {
            if (resultView != null) {
                resultView.onErrorState(true);
            }
        } else {
            if (resultView != null) {
                resultView.onErrorState(false);
            }
            Logging.d("WebSearchResultClient", "onPageFinished->queryHtml");
            htmlExtractor.queryHtml(url);
            // The ready and back-state updates are queued on the UI thread rather than made
            // inline.
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (null != resultView) {
                        resultView.onPageReady();
                        boolean backAvailable = null != WebSearchResultClient.this.webView && WebSearchResultClient.this.webView.canGoBack();
                        resultView.onBackAvailable(backAvailable);
                    }
                }
            });
            // Tells the view whether the finished URL is a results page of one of the known
            // engines.
            boolean isSearchResultPage = SearchEngine.isSearchResult(url, searchEngines);
            if(null != resultView) {
                resultView.onSearchResultChecked(url, isSearchResultPage);
            }
        }

        //页面加载完成后恢复自动加载图片
        if (!this.webView.getSettings().getLoadsImagesAutomatically()) {
            this.webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    public HMWebPage getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (null != resultView) {
            String url = view.getUrl();
            resultView.onUrlTitleChanged(url, title);
        }
        // The DOM listener is installed again whenever a title arrives, because each new document
        // needs the script injected again.
        installDomTool();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Full progress is another trigger for extraction; duplicates are filtered in
        // onMainSourceReceived.
        if (newProgress == 100) {
            Logging.d("WebSearchResultClient", "onProgressChanged->queryHtml");
            htmlExtractor.queryHtml(view.getUrl());
        }
    }

    @Override
    protected View getAnchorView() {
        return contentView;
    }

    public interface WebResultView {

        void onPageReady();

        void onPageParsed(HMWebPage webPage);

        void onUrlTitleChanged(String url, String title);

        void onSearchResultChecked(String url, boolean searchResult);

        void onBackAvailable(boolean backAvailable);

        /**
         * The flags are the search offer, readable content and catalog availability, in that
         * order, as computed by PageStateHelper.
         */
        void onPageStateChanged(boolean searchMode, boolean validContent, boolean catalogAvailable);

        void onErrorState(boolean error);
    }
}
