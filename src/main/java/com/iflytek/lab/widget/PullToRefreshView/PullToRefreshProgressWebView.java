/*
 * Hosts a ProgressWebView inside the pull-to-refresh base, which calls createRefreshableView to
 * build the page view and the two readiness checks to decide which pull may begin. Pull-down is
 * allowed only when the page is scrolled to its top; pull-up is always refused.
 */
package com.iflytek.lab.widget.PullToRefreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.ProgressWebView;

public class PullToRefreshProgressWebView extends PullToRefreshBase<ProgressWebView> {
    private static final String TAG = "PullToRefreshProgressWebView";

    public PullToRefreshProgressWebView(final Context context) {
        this(context, null);
    }

    public PullToRefreshProgressWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshProgressWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ProgressWebView createRefreshableView(Context context, AttributeSet attrs) {
        ProgressWebView webView = null;
        // In debug builds, any Throwable from construction is logged and rethrown wrapped in a
        // RuntimeException; otherwise it propagates unchanged.
        if (IflyHelper.isDebug()) {
            try {
                // Only the context is passed, so layout attributes are not applied to the web
                // view.
                webView = new ProgressWebView(context);
            } catch (Throwable e) {
                Logging.e(TAG, "创建WebView异常", e);
                throw new RuntimeException("创建WebView异常", e);
            }
        } else {
            webView = new ProgressWebView(context);
        }

        return webView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // True when the page cannot scroll further up.
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return false;
    }
}
