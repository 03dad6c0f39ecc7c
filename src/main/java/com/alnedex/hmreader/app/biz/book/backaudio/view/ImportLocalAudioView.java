/*
 * Callbacks for the local audio import screen: showing the found entries and when a scan starts,
 * finishes or fails.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.view;

import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;

import java.util.List;

public interface ImportLocalAudioView {

    void showImportList(List<ImportLocalBackAudioItem> backAudioItems);


    void onScanStart();

    void onScanFinish();

    void onScanFailed();

}
