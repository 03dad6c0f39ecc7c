/*
 * View contract for a presenter to drive: toggle a loading indicator, show an IflyException as an
 * error, or show a list of TextChapterDownloadInfo items.
 */
package com.alnedex.hmreader.app.biz.user.download.presenter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.TextChapterDownloadInfo;

import java.util.List;

public interface DownloadView {

    void showLoading();

    void showError(IflyException ex);

    void showDownloads(List<TextChapterDownloadInfo> downloads);

    void hideLoading();
}
