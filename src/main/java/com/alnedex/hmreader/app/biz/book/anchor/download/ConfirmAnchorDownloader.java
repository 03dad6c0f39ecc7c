/*
 * Asks its ConfirmCallback before each download. A true choice goes on to ensureDownloaded, and a
 * false one fails the listener with a CancelException. The callback may answer later or on any
 * thread; nothing happens until onChoice is called.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.CancelException;

class ConfirmAnchorDownloader extends BaseAnchorDownloader {

    private ConfirmCallback callback;

    ConfirmAnchorDownloader(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void download(final String anchorId, final VirtualResult result, final AnchorDownloadListener listener) {
        callback.confirmDownload(anchorId, result, new ChoiceCallback() {
            @Override
            public void onChoice(boolean confirm) {
                if (confirm) {
                    ensureDownloaded(result, listener);
                } else {
                    Logging.d("anchor", "主播" + result.getDes() + "下载取消");
                    if (listener != null) {
                        Exception e = new CancelException();
                        listener.onFailure(result, e);
                    }
                }
            }
        });
    }

    /**
     * Implementations must call onChoice at some point, or the download listener never hears
     * anything.
     */
    public static interface ConfirmCallback {
        void confirmDownload(String anchorId, VirtualResult result, ChoiceCallback choiceCallback);
    }

    public static interface ChoiceCallback {
        void onChoice(boolean confirm);
    }

}
