/*
 * Shows a web book's catalog page in a WebView and opens the reading or listening screen when the
 * page leads to a chapter link. initWebView builds a pull-to-refresh wrapper around the WebView
 * and hands navigation and downloads to a WebCatalogClient. That client's listener ends the
 * refresh when a page loads and passes matched chapter URLs to openChapter. onViewCreated then
 * loads the book's catalog URL. The WebView is reused when the view is recreated, is torn down
 * only in onDestroy, and the back key steps back through its history first.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.widget.ProgressWebView;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshBase;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.WebCatalogClient;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.util.WebViewUtils;

public class WebCatalogFragment extends CatalogFragmentBase {
    private WebBook webBook;
    /**
     * Chooses the screen openChapter starts: true opens the reader, false opens the listening
     * screen.
     */
    private boolean openInReader;

    private MutableContextWrapper contextWrapper;
    private WebCatalogClient webPresenter;

    private ViewGroup container;
    private ProgressWebView webView;
    private PullToRefreshProgressWebView refreshView;

    /**
     * Copies the intent's extras into the arguments as the log bundle; the web book and the mode
     * are kept only in fields.
     */
    public static WebCatalogFragment newInstance(Intent intent, WebBook webBook, boolean openInReader) {
        WebCatalogFragment fragment = new WebCatalogFragment();

        Bundle logBundle = new Bundle();

        if (intent != null && intent.getExtras() != null) {
            logBundle.putAll(intent.getExtras());
        }

        fragment.setArguments(logBundle);
        fragment.webBook = webBook;
        fragment.openInReader = openInReader;
        return fragment;
    }

    /**
     * Left empty; the web catalog is loaded from its URL in onViewCreated instead.
     */
    @Override
    public void loadCatalog() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_catalog, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container is looked up for each new view, so after recreation it differs from the
        // refresh view's old parent.
        container = (ViewGroup)view.findViewById(R.id.web_catalog_layout);

        initWebView();

        // With no web book, the WebView is built but no page is loaded and no skin is applied.
        if (webBook != null) {
            String catalogUrl =webBook.getCatalogUrl();
            webView.loadUrl(catalogUrl);

            SkinManager.getInstance().applySkin(view, true);
        }

    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // The first call builds the WebView. Later calls, after the view is recreated, reuse it
        // and only move it into the new container.
        if (webView == null) {
            Context context = getContext();

            refreshView = new PullToRefreshProgressWebView(context);
            // Pull-down refresh starts disabled; if a pull does fire, the listener below reloads
            // the current page.
            refreshView.setPullRefreshEnabled(false);

            webView = refreshView.getRefreshableView();
            WebViewUtils.configure(webView);

            webPresenter = new WebCatalogClient(getActivity(), webView, webBook);
            webPresenter.setListener(new WebCatalogClient.WebCatalogListener() {
                @Override
                public void onPageLoaded() {
                    refreshView.onPullDownRefreshComplete();
                }

                @Override
                public void onBookUrlMatched(String url) {
                    openChapter(url);
                }
            });

            // The client receives page navigation, which is where chapter URLs are matched and
            // passed to onBookUrlMatched.
            webView.setWebViewClient(webPresenter);
            webView.setDownloadListener(webPresenter);

            container.addView(refreshView);
            refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                    if (webView != null) {
                        webView.reload();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {

                }
            });
        } else if (refreshView.getParent() != container) {
            // A recreated view leaves the refresh view in the old container. It is removed from
            // there first, because a view can have only one parent.
            if (refreshView.getParent() instanceof ViewGroup) {
                ((ViewGroup) refreshView.getParent()).removeView(refreshView);
            }
            container.addView(refreshView);
        }
    }

    /**
     * 打开每个章节阅读页
     */
    private void openChapter(String sectionUrl) {
        // Both screens get the same web book, the matched chapter URL and the fragment's log
        // bundle.
        if (openInReader) {
            BookReadListenActivity.readWebBookFromCatalog(getContext(), webBook, sectionUrl, getLogBundle());
        }
        else {
            BookReadListenActivity.listenWebBookFromCatalog(getContext(), webBook, sectionUrl, getLogBundle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is torn down here rather than in onDestroyView because it is reused across
        // view recreation.
        if (webView != null) {
            WebViewUtils.destroy(webView);
            webView = null;
        }

        if (webPresenter != null) {
            webPresenter.release();
            webPresenter = null;
        }

        if (contextWrapper != null) {
            contextWrapper.setBaseContext(HMApp.getApp().getApplicationContext());
            contextWrapper = null;
        }
    }

    @Override
    public boolean handleBackEvent() {
        // Returns true when the press was used to go back one page; false lets the host handle the
        // back press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }
}
