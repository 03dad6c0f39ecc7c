/*
 * Hosts a pull-to-refresh web view that loads a URL from the fragment's arguments and passes calls
 * both ways between the page and native code. The static factories pack title, URL, id and
 * statistics into an argument Bundle. setView then configures the view, registers the JavaScript
 * bridges "Client" and "WebView", and installs the page callbacks, then loads the URL, unless
 * loading was deferred so that startLoadUrl must do it. Native events go back to the page as
 * "javascript:" URLs, such as reportCallback, loginSuccessCallback and onPageEvent. Event-bus
 * registration runs from onStart to onDestroyView, and the web view itself is destroyed in
 * onDestroy.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.ProgressWebView;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshBase;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.config.AdConfigsModel;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.DownloadApkAd;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.BookModuleHolder;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.util.SslErrorHelper;
import com.alnedex.hmreader.app.biz.common.h5.H5Statistics;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.user.download.localdata.DownloadApkAdStore;
import com.alnedex.hmreader.app.event.CodeMessageEvent;
import com.alnedex.hmreader.app.event.IndexEvent;
import com.alnedex.hmreader.app.event.PayloadEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both JSInterface listeners so that the bridge can report horizontally scrolling
 * regions of the page and ask to open a book's detail screen.
 */
public class BrowserFragment extends HMBaseFragment implements JSInterface.AppendScrollListener,
        JSInterface.OpenDetailListener {

    private static final String TAG = "BrowserFragment";

    /**
     * Argument keys written by the factories; setView reads KEY_TITLE and KEY_URL back out of
     * getArguments() for page tracking.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHOW_TOOLBAR = "show_toolbar";
    private static final String KEY_STATISTICS = "statistics";

    /**
     * View references and page fields that setView reads directly; swipeRefreshLayout must be
     * non-null before setView runs, since the web view is taken from it.
     */
    View btnBack;
    View errorLayout;
    ViewGroup titleBar;
    TextView titleView;
    ProgressWebView webView;
    PullToRefreshProgressWebView swipeRefreshLayout;
    String url;
    String id;
    String title;
    String statisticsPageName;
    BookRecommendation bookRecommendation;
    boolean showToolBar;
    private JSInterface jsBridge;

    /**
     * Optional listener that sees every touch on the web view; it cannot consume the event because
     * the wrapper always returns false.
     */
    private View.OnTouchListener onTouchListener;

    /**
     * Regions reported by the page through appendHorizontalScrollRect, kept without duplicates and
     * tested by isPositionInHorizontalScrollRect.
     */
    private List<Rect> hscrollRects = new ArrayList<>();

    /**
     * 事件被viewpager拦截
     */
    private boolean isEventInterceptByViewPager = false;

    /**
     * When false, loadUrlFirstTime does nothing and the page stays blank until startLoadUrl is
     * called.
     */
    private boolean loadUrlImmediately = true;

    /**
     * Set by whichever of loadUrlFirstTime or startLoadUrl loads first, so that startLoadUrl never
     * loads the initial URL a second time.
     */
    private boolean hasLoadUrl = false;

    /**
     * When non-null, onDetach points its base context at the application context.
     */
    private MutableContextWrapper webViewContext;

    /**
     * Cleared by the page through disablePTR; after that, each onPageFinished while attached also
     * disables the refresh layout.
     */
    public boolean refreshWebView = true;

    /**
     * Must be set before setView, which passes it to the web view; when false, each load also
     * shows the refresh header through setRefreshing(true).
     */
    private boolean mIsShowProgress = true;//下拉刷新是否显示进度， true，显示进度条；false，显示刷新的头部视图，默认显示进度条

    private UrlWatcher urlWatcher;

    private AdInterceptor adInterceptor;

    /**
     * 网页地址变化的监听
     */
    public interface UrlWatcher {
        /**
         * Called from onPageStarted with the URL that began loading, after the ad interceptor's
         * onPageStarted.
         */
        void onUrlChanged(WebView webView, String url);
    }

    /**
     * 广告拦截：拦截广告请求，页面开始和加载完时去掉页面上的广告
     */
    public interface AdInterceptor {
        /**
         * Returning true makes the request get an empty response instead of network content.
         */
        boolean shouldBlock(String url);

        void onPageStarted(WebView webView);

        void onPageFinished(WebView webView, String url);
    }

    public void setUrlWatcher(UrlWatcher urlWatcher) {
        this.urlWatcher = urlWatcher;
    }

    public void setADInterceptor(AdInterceptor adInterceptor) {
        this.adInterceptor = adInterceptor;
    }

    /**
     * Each factory builds a BrowserFragmentImpl; where a Bundle is passed, it is copied first, so
     * the caller's Bundle does not gain the URL, title or other keys.
     */
    public static BrowserFragment newInstance(String url, Bundle bundle) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        theBundle.putString(KEY_URL, url);
        fragment.setArguments(theBundle);
        return fragment;
    }

    public static BrowserFragment newInstance(String url, String statistics) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = new Bundle();
        theBundle.putString(KEY_URL, url);
        theBundle.putString(KEY_STATISTICS, statistics);
        fragment.setArguments(theBundle);
        return fragment;
    }

    public static BrowserFragment newInstance(String title, String url, Bundle bundle) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        theBundle.putString(KEY_TITLE, title);
        theBundle.putString(KEY_URL, url);
        fragment.setArguments(theBundle);
        return fragment;
    }

    public static BrowserFragment newInstance(String title, String url, String id, Bundle bundle) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        theBundle.putString(KEY_TITLE, title);
        theBundle.putString(KEY_URL, url);
        theBundle.putString(KEY_ID, id);
        fragment.setArguments(theBundle);
        return fragment;
    }

    /**
     * The recommendation goes under the literal key "bookRecommendation" rather than one of the
     * KEY_ constants.
     */
    public static BrowserFragment newInstance(String title, String url, BookRecommendation recommendation, Bundle bundle) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        theBundle.putString(KEY_TITLE, title);
        theBundle.putString(KEY_URL, url);
        theBundle.putParcelable("bookRecommendation", recommendation);
        fragment.setArguments(theBundle);
        return fragment;
    }

    /**
     * The toolbar flag is read back as showToolBar; only when it is true does setView show
     * titleBar with the title.
     */
    public static BrowserFragment newInstance(String title, String url, boolean showToolBar, Bundle bundle) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        theBundle.putString(KEY_TITLE, title);
        theBundle.putString(KEY_URL, url);
        theBundle.putBoolean(KEY_SHOW_TOOLBAR, showToolBar);
        fragment.setArguments(theBundle);
        fragment.setArguments(theBundle);
        return fragment;
    }

    public static BrowserFragment newInstance(String title, String url, String id, String statistics, Bundle bundle) {
        BrowserFragment fragment = new BrowserFragmentImpl();
        Bundle theBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        theBundle.putString(KEY_TITLE, title);
        theBundle.putString(KEY_URL, url);
        theBundle.putString(KEY_ID, id);
        theBundle.putString(KEY_STATISTICS, statistics);
        fragment.setArguments(theBundle);
        return fragment;
    }

    /**
     * 设置是否显示进度
     */
    public void setShowProgress(boolean isShowProgress) {
        this.mIsShowProgress = isShowProgress;
    }

    @SuppressLint("JavascriptInterface")
    void setView() {
        if (StringUtils.isEmpty(id)) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof HMBaseActivity) {
                HMBaseActivity activity = (HMBaseActivity) fragmentActivity;
                Bundle bundle = getArguments();
                H5Statistics.trackH5Page(activity.getPagePath(), getLogBundle(), bundle.getString(KEY_TITLE), bundle.getString
                        (KEY_URL));
            }
        }

        webView = swipeRefreshLayout.getRefreshableView();
        webView.setShowProgress(mIsShowProgress);
        if (showToolBar) {
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        setWebViewSettings();
        initJsBridge();
        setOnPageInfoReceiver();
        setWebViewClient();
        initTouchEventForWebView();
        initRefreshListener();
        loadUrlFirstTime();
    }

    private void initTouchEventForWebView() {
        // Returning false leaves scrolling, clicks and link taps to the WebView after the optional
        // listener has seen the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onTouchListener != null) {
                    onTouchListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    private void initJsBridge() {
        // A bridge given earlier by setJsBridge, or kept from an earlier view, is reused and
        // rebound to the current activity and web view; only a new one gets the book
        // recommendation. The activity is cast to HMBaseActivity without a check.
        if (jsBridge == null) {
            jsBridge = new JSInterface((HMBaseActivity) getActivity(), webView);
            if (bookRecommendation != null) {
                jsBridge.setBookRecommendation(bookRecommendation);
            }
        } else {
            jsBridge.setActivity((HMBaseActivity) getActivity());
            jsBridge.setWebView(webView);
        }
        jsBridge.setAppendHorizontalScrollListener(this);
        jsBridge.setOpenDetailActivityListener(this);
        webView.addJavascriptInterface(jsBridge, "Client");
        // Exposes this fragment to page scripts as "WebView", which is how the page reaches
        // disablePTR.
        webView.addJavascriptInterface(this, "WebView");


        // removeJavascriptInterface exists from this API level on, so older devices skip the
        // removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Remove the JavaScript interfaces that we don't allow in content.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private void setOnPageInfoReceiver() {
        // Detects failed loads by title: when the received title equals one of the two error
        // strings, an existing errorLayout is shown. This listener never inflates the layout.
        webView.setOnPageInfoReceiver(new ProgressWebView.IOnReceivedPageInfoListener() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (isAdded()) {
                    if (getString(R.string.webview_error_not_find_page).equals(title)
                            || getString(R.string.webview_error_not_open_link).equals(title)) {
                        if (errorLayout != null && errorLayout.getVisibility() != View.VISIBLE) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {

            }
        });
    }

    private void setWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (adInterceptor != null && adInterceptor.shouldBlock(url)) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (adInterceptor != null) {
                    adInterceptor.onPageStarted(view);
                }
                if (urlWatcher != null) {
                    urlWatcher.onUrlChanged(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean modify = true;
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    WebView.HitTestResult test = view.getHitTestResult();

                    if (test == null) {
                        modify = false;
                    } else {
                        if (test.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                            if (swipeRefreshLayout != null) {
                            }
                            view.loadUrl(url);
                        } else {
                            modify = false;
                        }
                    }
                }

                return modify;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (adInterceptor != null) {
                    adInterceptor.onPageFinished(view, url);
                }
                if (btnBack != null) {
                    btnBack.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                }
                if (BrowserFragment.this.isAdded()) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.onPullDownRefreshComplete();
                    }
                    if (null != webView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.onResume();
                    }
                    if (null != errorLayout) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    // When the page has turned off pull-to-refresh, the layout is disabled again
                    // after each load.
                    if (!refreshWebView && swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                if (!StringUtils.isBlank(Uri.parse(url).getLastPathSegment())) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                SslErrorHelper.handleSslError(BrowserFragment.this.getContext(), handler);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isAdded()) {
                    if (errorLayout == null) {
                        errorLayout = View.inflate(getActivity(), R.layout.loading_empty, null);
                        ViewGroup rootView = (ViewGroup) getView();
                        if (rootView != null) {
                            rootView.addView(errorLayout);
                        }
                    }
                    if (errorLayout != null && errorLayout.getVisibility() != View.VISIBLE) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.onPullDownRefreshComplete();
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.onPullDownRefreshComplete();
                }
            }
        });
    }

    /**
     * Loads the URL from the url field and marks it loaded; when the progress bar is turned off,
     * the pull-down header is shown as the loading sign.
     */
    private void loadUrlFirstTime() {
        if (loadUrlImmediately) {
            hasLoadUrl = true;
            Logging.d(TAG, "开始加载：" + url);
            webView.loadUrl(url);
            if (swipeRefreshLayout != null && !mIsShowProgress) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Pull-down reloads the current page only when there is a network connection; otherwise it
     * ends the refresh at once so the header does not stay open. Pull-up does nothing.
     */
    private void initRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                if (IflyHelper.isConnectNetwork(getContext())) {
                    Logging.d(TAG, "开始加载：" + webView.getUrl());
                    webView.reload();
                } else {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.onPullDownRefreshComplete();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
            }
        });
    }

    /**
     * Text zoom 100 keeps the page's font size fixed whatever the system font scale. The cache
     * mode is chosen once, at setup: online uses normal HTTP caching, offline serves cached copies
     * even when they have expired. Remote debugging follows IflyHelper.hasLog().
     */
    private void setWebViewSettings() {
        WebSettings settings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        }

        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);//保存表单数据
        settings.setSavePassword(false);//保存密码

        if (IflyHelper.isConnectNetwork(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);//js可自动打开窗口
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);

        //开启localStorage
        settings.setDomStorageEnabled(true);
        //设置HTML是否支持应用缓存
        settings.setAppCacheEnabled(true);

        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(IflyHelper.hasLog());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.register(this, EventType.USER, EventType.H5);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        EventBusManager.unregister(this, EventType.USER, EventType.H5);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webViewContext != null) {
            webViewContext.setBaseContext(HMApp.getApp().getApplicationContext());
        }
        Log.d("fgtian-web", "onDetach: " + title);
    }

    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void setLoadUrlImmediately(boolean loadUrlImmediately) {
        this.loadUrlImmediately = loadUrlImmediately;
    }

    /**
     * Deferred counterpart of loadUrlFirstTime; it needs setView to have run, since it
     * dereferences webView.
     */
    public void startLoadUrl() {
        if (hasLoadUrl) {
            Logging.d(TAG, "已经加载过了:" + title);
        } else {
            Log.d(TAG, "开始加载：" + url);
            webView.loadUrl(url);
            if (swipeRefreshLayout != null && !mIsShowProgress) {
                swipeRefreshLayout.setRefreshing(true);
            }
            hasLoadUrl = true;
        }
    }

    public PullToRefreshProgressWebView getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public boolean isEventInterceptByViewPager() {
        return isEventInterceptByViewPager;
    }

    public void setEventInterceptByViewPager(boolean eventInterceptByViewPager) {
        isEventInterceptByViewPager = eventInterceptByViewPager;
    }

    /**
     * Bound to the error screen: it only reloads when a network is present and otherwise shows a
     * toast.
     */
    public void clickError() {
        if (!IflyHelper.isConnectNetwork(getActivity())) {
            showToast(R.string.network_not_available);
        } else {
            if (null != webView) {
                webView.reload();
            }
        }
    }

    @JavascriptInterface
    public void disablePTR() {
        refreshWebView = false;
        swipeRefreshLayout.setPullRefreshEnabled(false);
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        if (webView != null) {
            webView.loadUrl("javascript:onPageBackground()");
        }
    }

    @Override
    protected void onFragmentResume(boolean isVisibleToUser, boolean savedInstanceState) {
        super.onFragmentResume(isVisibleToUser, savedInstanceState);
        if (!isVisibleToUser && !savedInstanceState && webView != null) {
            webView.loadUrl("javascript:onPageForeground()");
        }
    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        super.onPause();
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        onTouchListener = listener;
    }

    /**
     * Looks up the ad by the "url" extra, then sends two reports: download success (EVENT_TYPE
     * "2") and install start (EVENT_TYPE "3"). Each tracking set is sent only while its flag is
     * unset, but the page callback runs every time. Separate try blocks let the second report go
     * ahead if the first throws. For adKey "k" the page receives
     * javascript:reportCallback('{"adKey":"k","EVENT_TYPE":"2"}').
     */
    public void reportDownloadSuccessEvent(Intent data) {
        String url = data.getStringExtra("url");
        DownloadApkAd downloadApkAd = DownloadApkAdStore.getInstance().findByLandingUrl(url);
        if (downloadApkAd != null) {
            try {
                if (!downloadApkAd.getIsDownSuccReport()) {
                    AdConfigsModel.sendTrackingUrls(new JSONArray(downloadApkAd.getInstDownSuccUrls()));
                    downloadApkAd.setIsDownSuccReport(true);
                }

                JSONObject json = new JSONObject();
                json.put("adKey", downloadApkAd.getAdKey());
                json.put("EVENT_TYPE", "2");
                String callBack = "javascript:reportCallback('" + json.toString() + "')";
                webView.loadUrl(callBack);
            } catch (Exception e) {
            }

            try {
                if (!downloadApkAd.getIsInstallStartReport()) {
                    AdConfigsModel.sendTrackingUrls(new JSONArray(downloadApkAd.getInstInstallStartUrls()));
                    downloadApkAd.setIsInstallStartReport(true);
                }
                JSONObject json = new JSONObject();
                json.put("adKey", downloadApkAd.getAdKey());
                json.put("EVENT_TYPE", "3");
                String callBack = "javascript:reportCallback('" + json.toString() + "')";
                webView.loadUrl(callBack);
            } catch (Exception e) {
            }
        }
    }

    public void reportInstallSuccessEvent(Intent data) {
        // The package name is the text after the first colon of the intent data, for example
        // "package:com.example.app" gives "com.example.app". Data with no colon throws outside the
        // try. After the EVENT_TYPE "4" callback, the record is deleted, so later lookups for this
        // package find nothing.
        String packageName = data.getDataString().split(":")[1];
        DownloadApkAd downloadApkAd = DownloadApkAdStore.getInstance().findByPackageName(packageName);
        if (downloadApkAd != null) {
            try {
                if (!downloadApkAd.getIsInstallSuccReport()) {
                    AdConfigsModel.sendTrackingUrls(new JSONArray(downloadApkAd.getInstInstallSuccUrls()));
                    downloadApkAd.setIsInstallSuccReport(true);
                }

                JSONObject json = new JSONObject();
                json.put("adKey", downloadApkAd.getAdKey());
                json.put("EVENT_TYPE", "4");
                String callBack = "javascript:reportCallback('" + json.toString() + "')";
                webView.loadUrl(callBack);

                DownloadApkAdStore.getInstance().deleteByPackageName(packageName);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Passes the current user id to the page's loginSuccessCallback; any exception, including a
     * missing user module or web view, is swallowed.
     */
    public void loginSuccess() {
        try {
            String userId = ModuleRegistry.getUserModule().getUserId();
            String callBack = "javascript:loginSuccessCallback('" + userId + "')";
            Log.d("TAG",callBack);
            webView.loadUrl(callBack);
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChangeUser(PayloadEvent event) {
        Logging.d(TAG, "UniqueIdEvent event=" + event);
        refreshCurPage();
    }

    /**
     * Always notifies the page of the login. It reloads the original url field, not the page being
     * shown, only when the context is a MainActivity and the url is not blank.
     */
    private void refreshCurPage() {
        loginSuccess();
        if ((getContext() instanceof MainActivity) && StringUtils.isNotBlank(url)) {
            webView.loadUrl(url);
            if (swipeRefreshLayout != null && !mIsShowProgress) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OpenOrRenewVipSuccess(IndexEvent event) {
        Logging.d(TAG, "UniqueIdEvent event=" + event.index);
        refreshCurPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePageEvent(CodeMessageEvent event) {
        int code = event.code;
        String message = event.message;

        String javaScript;
        if (!TextUtils.isEmpty(message)) {
            javaScript = "javascript:onPageEvent(" + code + ",'" + message + "')";
        } else {
            javaScript = "javascript:onPageEvent(" + code + ", null)";
        }

        if (webView != null) {
            webView.loadUrl(javaScript);
        }
    }

    /**
     * Hides the back button when no history is left; the check runs straight after goBack.
     */
    public void goBack() {
        if (null != webView) {
            webView.goBack();
            if (!webView.canGoBack() && null != btnBack) {
                btnBack.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void appendHorizontalScrollRect(Rect rect) {
        if (!hscrollRects.contains(rect)) {
            hscrollRects.add(rect);
        }
    }

    /**
     * Only the vertical band of each region is compared, with top inclusive and bottom exclusive;
     * rawX is not used. For a region with top 100 and bottom 300, rawY 100 gives true and rawY 300
     * gives false.
     */
    public boolean isPositionInHorizontalScrollRect(float rawX, float rawY) {
        for (Rect rect : hscrollRects) {
            if (rawY >= rect.top && rawY < rect.bottom) {
                return true;
            }
        }

        return false;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        Log.d("fgtian-web", "onDestroy: " + title);
    }

    @Override
    public String getStatisticsPageName2() {
        if (!StringUtils.isBlank(id)) {
            return title + ":" + id;
        } else if (StringUtils.isNotBlank(statisticsPageName)) {
            return statisticsPageName;
        } else {
            return title;
        }
    }


    @Override
    public void onOpenDetailActivity(final String bookId) {
        String url = bookId;
        Bundle args = getArguments();
        args.putString("log.channel.id", id);
        args.putString("log.channel.title", title);
        args.putString("log.book_src_type", "1");
        BookModuleHolder.getInstance().openBookDetail((HMBaseActivity) getActivity(), url, args, null);
    }

    public void setJsBridge(JSInterface jsBridge) {
        // When the view already exists, the new bridge replaces "Client" at once; otherwise
        // initJsBridge picks it up and rebinds it to the activity and web view.
        this.jsBridge = jsBridge;
        if (webView != null) {
            webView.addJavascriptInterface(this.jsBridge, "Client");
        }
    }

    public void setUrl(String url) {
        // Loads the new URL straight away, so webView must exist; hasLoadUrl is not changed, and a
        // later startLoadUrl can still load the stored url.
        this.url = url;
        webView.loadUrl(url);
        if (swipeRefreshLayout != null && !mIsShowProgress) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }
}
