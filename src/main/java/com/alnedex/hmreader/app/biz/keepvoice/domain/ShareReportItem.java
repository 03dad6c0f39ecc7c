/*
 * Pairs one HMUserVoice with its ShareReport; either public field may be null.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

@Keep
public class ShareReportItem {

    public HMUserVoice hmUserVoice;

    public ShareReport shareReport;

}
