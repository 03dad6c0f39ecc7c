/*
 * Lets native code learn when a WebView page has finished building its DOM. install registers a
 * DOMBridge under the JavaScript name HM_DOMBridge and then injects a script that listens for
 * DOMContentLoaded and calls that bridge. The bridge forwards the event to the supplied
 * DomLoadedListener together with the WebView it was built for.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.os.Build;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * DOM内容加载完成工具类
 *
 */
@Keep
public class DOMContentLoadedTool {

    private static final String JS_CODE = "javascript:window.addEventListener('DOMContentLoaded', hm_onDomLoaded);\n" +
            "function hm_onDomLoaded() {\n    window.HM_DOMBridge.onDomLoaded(null);\n" + "window.alert('hehe')}\n";

    public DOMContentLoadedTool() {
    }

    /**
     * 安装
     * @param webView
     * @param callback
     */
    public void install(WebView webView, DomLoadedListener callback) {
        webView.addJavascriptInterface(new DOMBridge(webView, callback), "HM_DOMBridge");
        // evaluateJavascript exists only from API 19, so older releases run the same javascript:
        // URL through loadUrl instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(JS_CODE, null);
        } else {
            webView.loadUrl(JS_CODE);
        }
    }

    //DOM加载完成
    @Keep
    public static class DOMBridge {

        private DomLoadedListener mEventListener;

        private WebView mWebView;

        public DOMBridge(WebView webView, DomLoadedListener callback) {
            mWebView =  webView;
            mEventListener = callback;
        }

        @JavascriptInterface
        public void onDomLoaded(Object obj) {
            // A null listener is accepted and turns the event into a no-op.
            if (null != mEventListener) {
                mEventListener.onPageDomLoaded(mWebView);
            }
        }
    }

    public interface DomLoadedListener {
        void onPageDomLoaded(WebView webView);
    }
}
