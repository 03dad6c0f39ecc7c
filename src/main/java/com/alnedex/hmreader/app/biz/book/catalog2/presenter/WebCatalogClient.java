/*
 * Watches navigation in a WebView that shows a web book's catalog. When a URL opens a content page
 * of this same book, it consumes the navigation and reports the URL through WebCatalogListener.
 * Construction starts loading site matchers through WebMatcherPresenter. When they arrive, the
 * matcher whose site id equals the book's siteId is kept and checked against later URLs. Every URL
 * is first offered to the inherited handleExternalUrl, and page completion is forwarded to the
 * listener. Until matchers load, or when none fits the book's site, no URL is treated as book
 * content.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.bean.model.WebPlatePattern;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.presenter.WebMatcherPresenter;

/**
 * 网络书籍在目录界面的代理客户端
 */
public class WebCatalogClient extends ExternalLinkWebViewClient {

    private static final String TAG = "WebCatalogClient";

    private Context context;
    private WebCatalogListener listener;
    private WebMatcherPresenter matcherPresenter;
    private WebMatcherWrapper matcherWrapper;
    private WebsiteMatcher websiteMatcher;
    private WebBook webBook;

    public WebCatalogClient(Context context, WebView webView, WebBook webBook) {
        this.context = context;
        this.webView = webView;
        this.webBook = webBook;
        initPresenter();
        // Results come back through showMatcher; until then websiteMatcher stays null and
        // isExcludedApp returns false.
        matcherPresenter.loadMatcher();
    }

    public void setListener(WebCatalogListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logging.d(TAG, "shouldOverrideUrlLoading: " + url);
        // Returning true keeps the WebView from loading the URL; a matched book page goes to the
        // listener instead of opening here.
        boolean handled = handleExternalUrl(view, url);
        if (!handled) {
            if (isExcludedApp(url)) {
                handled = true;
                if (listener != null) {
                    listener.onBookUrlMatched(url);
                }
            }
        }
        return handled;
    }

    /**
     * 判断url是否为当前书籍的内容页
     */
    private boolean isExcludedApp(String url) {
        boolean excluded = false;
        // The URL must be accepted by the chosen site matcher, and the plate it selects must be a
        // book content page.
        if (websiteMatcher != null && websiteMatcher.isMatch(url)) {
            WebPlatePattern pattern = websiteMatcher.selectPlate(url);
            if (pattern != null) {
                if (pattern.isBookContent()) {
                    // Without a thirdBookId any content page of the site matches; otherwise the id
                    // extracted from the URL must equal it exactly.
                    if (StringUtils.isBlank(webBook.thirdBookId)) {
                        excluded = true;
                    } else {
                        String thirdBookId = pattern.extractFromUrl(url, "10");
                        if (TextUtils.equals(thirdBookId, webBook.thirdBookId)) {
                            excluded = true;
                        }
                    }
                }
            }
        }
        return excluded;
    }

    private void initPresenter() {
        if (matcherPresenter == null) {
            matcherPresenter = new WebMatcherPresenter();
            matcherPresenter.attachView(new WebMatcherPresenter.WebMatcherView() {
                @Override
                public void showMatcher(WebMatcherWrapper wrapper) {
                    WebCatalogClient.this.matcherWrapper = wrapper;
                    onMatchersLoaded(WebCatalogClient.this.matcherWrapper);
                }
            });
        }
    }

    private void onMatchersLoaded(WebMatcherWrapper wrapper) {
        // A null wrapper or empty matcher list leaves any earlier choice in place.
        if (wrapper == null || ListUtils.isEmpty(wrapper.mWebsiteMatchers)) {
            return;
        }
        //根据site_id选择
        if (StringUtils.isNotBlank(webBook.siteId)) {
            for (WebsiteMatcher websiteMatcher : wrapper.mWebsiteMatchers) {
                if (TextUtils.equals(webBook.siteId, websiteMatcher.getWebSite().siteId)) {
                    this.websiteMatcher = websiteMatcher;
                    break;
                }
            }
        }
        if (this.websiteMatcher != null) {
            Logging.d(TAG, "选择到了matcher: " + this.websiteMatcher.getName());
        } else {
            Logging.w(TAG, "没有选择到matcher");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    public void release() {
        // Detaches and drops the presenter; calling release again does nothing.
        if (matcherPresenter != null) {
            matcherPresenter.detachView();
            matcherPresenter = null;
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    public interface WebCatalogListener {
        void onPageLoaded();

        void onBookUrlMatched(String url);
    }
}
