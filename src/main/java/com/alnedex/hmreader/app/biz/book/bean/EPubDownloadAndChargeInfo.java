/*
 * Pairs an EPUB download record with its charge record so both travel as one value; the
 * constructor stores the two references without checking them for null.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;

/**
 * Describe:用于组合EpubDownloadInfo和EpubChargeInfo
 */
public class EPubDownloadAndChargeInfo {

    public EpubDownloadInfo mDownLoadInfo;
    public EpubChargeInfo mChargeInfo;

    public EPubDownloadAndChargeInfo(EpubDownloadInfo info, EpubChargeInfo chargeInfo) {
        this.mDownLoadInfo = info;
        this.mChargeInfo = chargeInfo;
    }
}
