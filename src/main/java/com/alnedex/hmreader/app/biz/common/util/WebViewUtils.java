/*
 * Configures WebViews, tears them down, and snapshots them into bitmaps. configure applies
 * appearance, JavaScript, storage, cache and file-access settings, with SDK checks around the
 * calls that exist only on newer releases. The cache mode is fixed by connectivity at the moment
 * configure runs. destroy stops the page and blanks it before destroying the view. capture draws
 * the laid-out view, scaled, into a bitmap of the requested size.
 */
package com.alnedex.hmreader.app.biz.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class WebViewUtils {

    public static final void configure(WebView webView) {
        // 设置外观，对于内容展开
        webView.setInitialScale(0);
        // 设置滚动条覆盖在内容上
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        // 设置overscrollmode
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        WebSettings webSettings = webView.getSettings();
        // 设置字体缩放，默认为100
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(100);
        }
        // 保存表单数据
        webSettings.setSaveFormData(false);
        // 保存密码
        webSettings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置严禁复用，禁用window.open
        webSettings.setSupportMultipleWindows(false);
        // 设置Javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 设置DOM storage，启用dom缓存
        webSettings.setDomStorageEnabled(true);
        // 设置数据库
        webSettings.setDatabaseEnabled(true);
        //设置application caches缓存api为可用
        webSettings.setAppCachePath(HMApp.getApp().getApplicationContext().getDir("cache", 0).getPath());
        webSettings.setAppCacheEnabled(true);
        // 设置使用缓存模式
        if (IflyHelper.isConnectNetwork(webView.getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 是否可访问文件系统
        webSettings.setAllowFileAccess(true);
        // 设置缓存最大空间
        webSettings.setAppCacheMaxSize(100 * 1024 * 1024);
        // 设置正常LayoutAlgorithm，其他的还有NARROW_COLUMNS,SINGLE_COLUMN
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 设置数据库路径
        webSettings.setDatabasePath(HMApp.getApp().getDir("database", 0).getPath());
        // 关闭插件
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        // 禁止文件URL跨域访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
    }

    /**
     * A null view is ignored.
     */
    public static final void destroy(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            // The current page is stopped and replaced by a blank page before history is cleared
            // and the view destroyed, so the old page's content is unloaded before destroy.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public static Bitmap capture(WebView webView, int width, int height) {
        Bitmap bitmap = null;
        try {
            int webWidth = webView.getWidth();
            int webHeight = webView.getHeight();
            // A view that has not been laid out yet has zero size, so null is returned instead of
            // dividing by zero in the scale below.
            if (webWidth <= 0 || webHeight <= 0) return null;
            // A non-positive requested width or height falls back to the view's own size, which
            // gives a scale of 1 on that axis.
            if (width <= 0) width = webWidth;
            if (height <= 0) height = webHeight;

            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A 1080x1920 view captured at 540x960 is scaled by 0.5 on each axis; unequal ratios
            // stretch the image.
            canvas.scale(width * 1.0f/ webWidth, height * 1.0f / webHeight);
            webView.draw(canvas);
        } catch (Throwable t) {
            bitmap = null;
        }
        return bitmap;
    }

}
