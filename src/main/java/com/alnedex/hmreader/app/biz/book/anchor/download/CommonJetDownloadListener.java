/*
 * Callbacks for the shared common package: ready, progress as a percent, or an error code and
 * message.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

public interface CommonJetDownloadListener {

    void onReady();

    void onProgress(float progress);

    void onError(String code, String msg);

}
