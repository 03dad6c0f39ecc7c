/*
 * Pulls the current page's HTML out of a WebView into Java. The constructor registers an
 * HtmlBridge under a caller-chosen JavaScript name. Each queryHtml call then runs a script that
 * passes the inner HTML of the root element, plus the given URL, back to showSource, which hands
 * both to the HtmlSourceListener. Several instances can share one WebView as long as their
 * interface names differ.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.os.Build;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 提取网页HTML的工具类
 *
 */
@Keep
public class ExtractHTMLTool {

    private static final String JS_CODE = "javascript:window.HtmlBridge.showSource(document.getElementsByTagName('html')[0].innerHTML);";

    private WebView mWebView;

    private String mInterfaceName;

    private String buildCode(String url, String interfaceName) {
        // 转义后再放入JS单引号字符串中
        String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
        // The URL is placed inside single quotes, so backslashes are doubled before quotes are
        // escaped. Reversing that order would double the backslash added for each quote; for
        // example, it's must become it\'s.
        return "javascript:window." + interfaceName + ".showSource(document.getElementsByTagName('html')[0].innerHTML,'" + safeUrl + "');";
    }

    public ExtractHTMLTool(WebView webView, String interfaceName, HtmlSourceListener callback) {
        mWebView = webView;
        mInterfaceName = interfaceName;
        mWebView.addJavascriptInterface(new HtmlBridge(callback), mInterfaceName);
    }

    public void queryHtml(String url) {
        String code = buildCode(url, mInterfaceName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(code, null);
        } else {
            mWebView.loadUrl(code);
        }
    }

    /**
     * Uses the same version switch as queryHtml, but for arbitrary javascript: code.
     */
    public static final void executeJS(WebView webView, String code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(code, null);
        } else {
            webView.loadUrl(code);
        }
    }

    @Keep
    public static class HtmlBridge {

        private HtmlSourceListener mContentView;

        public HtmlBridge(HtmlSourceListener contentView) {
            mContentView = contentView;
        }

        @JavascriptInterface
        public void showSource(String html, String url) {
            if (null != mContentView) {
                mContentView.onSourceReceived(html, url);
            }
        }
    }

    public interface HtmlSourceListener {
        void onSourceReceived(String html, String url);
    }

}
