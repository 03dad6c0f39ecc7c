/*
 * A charge state whose VIP book type is read from the attached EPUB charge info.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.charge;

import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;

public class EpubChargeState extends BookChargeState {

    public final EpubChargeInfo epubInfo;

    public EpubChargeState(EpubChargeInfo epubInfo) {
        this.epubInfo = epubInfo;
    }

    @Override
    public void applyVipBookType() {
        // book must already be set; a null epubInfo leaves book.vipBookType unchanged.
        if (epubInfo != null) {
            book.vipBookType = String.valueOf(epubInfo.book.vipBookType);
        }
    }
}
