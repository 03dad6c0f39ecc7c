/*
 * A WebViewClient for search result pages that reports loading state through WebCallback and
 * decides which navigations stay in the WebView. load records the engine and the starting URI and
 * marks a load pending. shouldOverrideUrlLoading marks a load pending again and logs the hit-test
 * type. For an isBaidu engine it checks the target against the starting host and its "wd" or
 * "word" query. For any other engine, every navigation goes to UrlHandler. The error callbacks
 * clear the pending flag and report finished. onPageFinished reports finished only when no load is
 * pending.
 */
package com.alnedex.hmreader.app.biz.book.search.presenters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.ExternalLinkWebViewClient;

public class WebSearchPresenter extends ExternalLinkWebViewClient {

    /**
     * Indexed by the WebView.HitTestResult type value and used only for logging. Example: type 7
     * logs "SRC_ANCHOR_TYPE".
     */
    public final static String[] hitTypeNames = {
            "UNKNOWN_TYPE",
            "ANCHOR_TYPE",
            "PHONE_TYPE",
            "GEO_TYPE",
            "EMAIL_TYPE",
            "IMAGE_TYPE",
            "IMAGE_ANCHOR_TYPE",
            "SRC_ANCHOR_TYPE",
            "SRC_IMAGE_ANCHOR_TYPE",
            "EDIT_TEXT_TYPE"
    };

    private WebCallback callback;
    private Context context;
    private WebView webView;
    /**
     * Set only in load, so same-host checks compare against the page the search started from, not
     * the page now shown.
     */
    private Uri currentUri;
    private SearchEngine engine;
    /**
     * Set to true whenever a load or navigation starts. Within this class, only the error
     * callbacks set it back to false.
     */
    private boolean loadPending;
    private UrlHandler urlHandler;

    public WebSearchPresenter(Context context, WebView webView, UrlHandler handler) {
        this.context = context;
        this.webView = webView;
        this.urlHandler = handler;
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    /**
     * A blank URL is ignored entirely, with no callback and no change of state.
     */
    public void load(String url, SearchEngine engine) {
        if (!StringUtils.isBlank(url)) {
            if (callback != null) {
                callback.onLoadStateChanged(false);
            }
            loadPending = true;
            this.engine = engine;
            // The engine and URI are stored before loadUrl, so the callbacks it triggers see the
            // new values.
            currentUri = Uri.parse(url);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback != null) {
            callback.onLoadStateChanged(false);
        }
        loadPending = true;

        boolean requestLoad;
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        StringBuilder builder = new StringBuilder();
        if (hitTestResult != null) {
            int type = hitTestResult.getType();
            String hitTypeName = hitTypeNames[type];
            builder.append("type=").append(hitTypeName).append("\n")
                    .append("extra=").append(hitTestResult.getExtra());
        } else {
            builder.append("null");
        }
        Logging.d("WebPresenter", "HitTestResult: " + builder.toString());

        Logging.d("WebPresenter", "X5-HitTestResult: " + builder.toString());

        // Example on a Baidu engine: a same-host URL with wd=java or word=java is left to the
        // parent client. A same-host URL with neither query is sent to urlHandler and returns
        // true. A URL on another host also goes to the parent client.
        if (engine != null && engine.isBaidu()) {
            Uri uri = Uri.parse(url);
            String currHost = currentUri == null ? "" : currentUri.getHost();
            String host = uri.getHost();

            if (TextUtils.equals(host, currHost)) {
                String query = uri.getQueryParameter("wd");
                if (StringUtils.isBlank(query)) {
                    query = uri.getQueryParameter("word");
                }

                if (StringUtils.isBlank(query)) {
                    //尝试跳转
                    requestLoad = true;
                    Logging.d("WebPresenter", "尝试跳转：" + url);
                    if (urlHandler != null) {
                        urlHandler.handleUrl(url);
                    }
                } else {
                    requestLoad = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                requestLoad = super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            // For any other engine, or no engine, every navigation is passed to urlHandler, and
            // returning true stops the WebView from loading it.
            requestLoad = true;
            if (urlHandler != null) {
                urlHandler.handleUrl(url);
            }
        }

        return requestLoad;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures change state, so a failed image or script does not end the
        // loading indicator.
        if (request.isForMainFrame()) {
            if (callback != null) {
                callback.onLoadStateChanged(true);
            }
            loadPending = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null) {
            callback.onLoadStateChanged(true);
        }
        loadPending = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Reports finished only when no load is pending. After a successful navigation the flag is
        // still set, so false is reported.
        if (!loadPending) {
            if (callback != null) {
                callback.onLoadStateChanged(true);
            }
        } else {
            if (callback != null) {
                callback.onLoadStateChanged(false);
            }
        }
    }

    /**
     * finished is true when loading ended or failed, and false when a load starts or is still
     * pending.
     */
    public interface WebCallback {
        void onLoadStateChanged(boolean finished);
    }

    /**
     * Receives URLs that the WebView does not load itself.
     */
    public interface UrlHandler {
        void handleUrl(String url);
    }
}
