/*
 * Callbacks for a scan screen: starting and stopping the scan, and showing the items found or that
 * none were found.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.view;

import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;

import java.util.List;

public interface ImportScanView {

    void startScan();

    void showScanResult(List<ImportLocalBackAudioItem> backAudioItems);

    void showNoResult();

    void stopScan();

}
