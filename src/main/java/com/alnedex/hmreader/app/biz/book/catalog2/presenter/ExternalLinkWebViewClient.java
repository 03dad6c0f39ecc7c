/*
 * Keeps web pages inside the WebView and routes app deep links and downloads through a
 * confirmation dialog. handleExternalUrl leaves http, https and ftp URLs to the WebView and parses
 * any other scheme as an intent; for a listed app name it asks before launching. onDownloadStart
 * asks before opening the URL in an outside viewer. Both go through showConfirmDialog, which keeps
 * at most one dialog showing, reports the user's choice to WebStats and adds the target URL in
 * debug builds. Subclasses provide the Context and may supply an anchor view and webView.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.debug.DebugInfoPopupWindow;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.report.WebStats;
import com.alnedex.hmreader.app.biz.common.util.SslErrorHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * Description : 带跳转检测的WebViewClient
 */

public abstract class ExternalLinkWebViewClient extends WebViewClient implements DownloadListener {

    /**
     * Kept so that a new request is ignored while this dialog is still showing.
     */
    protected AlertDialog dialog;
    /**
     * Read only to get the current page URL for the stats report; may be null.
     */
    protected WebView webView;

    /**
     * App names, compared exactly, whose links are confirmed and then launched; links resolving to
     * any other app are not launched.
     */
    private static final String[] excludedAppNames = new String[]{"微信", "支付宝"};


    /**
     * Certificate errors are decided by SslErrorHelper, using this client's context.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SslErrorHelper.handleSslError(getContext(), handler);
    }

    /**
     * Returns false to let the WebView load the URL and true when the URL is consumed here.
     * Example: a URL starting with "HTTPS:" lowercases to a web scheme and returns false. A
     * custom-scheme URL returns true whether or not a dialog appears, and false if parsing it or
     * resolving the app name throws.
     */
    protected boolean handleExternalUrl(WebView view, String url) {
        boolean handled;
        // Lowercased only for the scheme test; the original url is what gets parsed and reported.
        final String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")) {
            handled = false;
        } else {
            handled = true;
            Intent intent;
            final String appName;
            try {
                // URI_INTENT_SCHEME parses the url as an intent URI; the new-task flag lets the
                // activity start from a non-activity context.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                appName = CommonUtils.parseApkName(getContext(), intent);
                Logging.d("BaseWebViewClient", appName);
            } catch (Throwable e) {
                // A URL that cannot be parsed or resolved is handed back to the WebView by
                // returning false.
                ExceptionHandler.handle(e);
                return false;
            }

            // Blank or unlisted app names get no dialog and nothing is launched, yet the method
            // still returns true.
            if (!StringUtils.isBlank(appName) && isExcludedApp(appName)) {
                showConfirmDialog("即将离开小说火火，打开" + appName, url, new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.startActivitySafe(getContext(), intent);
                    }
                });
            }
        }
        return handled;
    }

    /**
     * Scans the fixed list and stops at the first exact match; a null name never matches, because
     * TextUtils.equals handles null.
     */
    private boolean isExcludedApp(String appName) {
        boolean ans = false;
        for (String name : excludedAppNames) {
            if (TextUtils.equals(name, appName)) {
                ans = true;
                break;
            }
        }
        return ans;
    }

    private void showConfirmDialog(String message, final String url, final Runnable onConfirm) {
        // Only one dialog at a time: while one is showing, this call returns without showing
        // anything or running onConfirm.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog(getContext());
            // Debug builds append the target URL, cut to its first 30 characters plus "..." when
            // longer. For example, a 45-character URL shows characters 0 to 29, plus a hint that a
            // long press gives the full address.
            if (IflyHelper.isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append(message).append("\n").append("DEBUG信息").append("\n");
                String temp = url;
                if (StringUtils.isNotBlank(url) && url.length() > 30) {
                    temp = url.substring(0, 30) + "...";
                    sb.append("长按获取完整的下载地址/DEEP-LINK-URL").append("\n");
                }

                sb.append("地址：").append(temp);
                message = sb.toString();
            }

            final View anchor = getAnchorView();
            // The long-press popup needs both a debug build and an anchor; the default
            // getAnchorView returns null, so only subclasses that override it get the popup.
            if (IflyHelper.isDebug() && anchor != null) {
                dialog.setMessage(message, new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        String debugInfo = "APP DeepLink: \n" + url;
                        DebugInfoPopupWindow popupWindow = new DebugInfoPopupWindow(getContext(),
                                debugInfo);
                        popupWindow.showAsDropDown(anchor);
                        return true;
                    }
                });
            } else {
                dialog.setMessage(message);
            }

            // Captured when the dialog is built, so the stats report the page shown at that
            // moment, or an empty string when webView is null.
            final String currentUrl = webView == null ? "" : webView.getUrl();
            // Both buttons report the outcome with the page and target URLs; only the allow button
            // runs onConfirm.
            dialog.setLeftButton("允许", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebStats.reportDeeplinkOpen(currentUrl, url, true);
                    onConfirm.run();
                }
            });
            dialog.setRightButton("取消", getContext().getResources().getColor(
                    R.color.black), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebStats.reportDeeplinkOpen(currentUrl, url, false);
                }
            });
            dialog.show();
        }
    }

    /**
     * Final, so every download notification becomes a confirmation to hand the URL to an outside
     * ACTION_VIEW activity; launch failures go to ExceptionHandler.
     */
    @Override
    public final void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength) {
        showConfirmDialog("即将离开小说火火，打开浏览器", url, new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Throwable e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * The default null turns off the debug long-press popup.
     */
    protected View getAnchorView() {
        return null;
    }

    /**
     * Supplies the context for dialogs, intent resolution, SSL handling and activity launches.
     */
    protected abstract Context getContext();

}
