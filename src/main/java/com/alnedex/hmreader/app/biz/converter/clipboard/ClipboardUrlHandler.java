/*
 * Watches the clipboard for a copied web address, opens it in the reader's web mode, and remembers
 * the last address it handled so the same copy is not offered again. hasPendingClipboard compares
 * the current address with that remembered one. Showing or clearing the notification both record
 * it.
 */
package com.alnedex.hmreader.app.biz.converter.clipboard;

import android.app.Activity;
import android.text.TextUtils;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.message.view.ClipboardView;

/**
 * A web address copied to the clipboard is offered once, as a notification that opens the page in
 * the reader's web mode.
 */
public class ClipboardUrlHandler implements ClipboardView {

    /**
     * The address last shown or dismissed. It is null until then, or when the clipboard held no
     * address at that moment.
     */
    private String handledUrl;

    private static String clipboardUrl() {
        String text = IflyHelper.getStringFromClipboard().trim();
        return text.startsWith("http://") || text.startsWith("https://") ? text : null;
    }

    @Override
    public void showClipboardNotification(Activity activity) {
        String url = clipboardUrl();
        if (url != null) {
            handledUrl = url;
            BookReadListenActivity.webSearch(activity, url, null);
        }
    }

    @Override
    public boolean hasPendingClipboard() {
        String url = clipboardUrl();
        // For example, copying the same address again after it was shown gives false, and copying
        // a different one gives true.
        return url != null && !TextUtils.equals(url, handledUrl);
    }

    @Override
    public void clearPendingClipboard() {
        handledUrl = clipboardUrl();
    }
}
