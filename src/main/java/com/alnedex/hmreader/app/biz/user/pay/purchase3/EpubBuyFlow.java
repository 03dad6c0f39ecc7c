/*
 * Buy flow for an EPUB book: its model is an EpubChargeState built from pricing supplied by the
 * caller, and once the base chain has filled that model it opens a purchase panel chosen by
 * BuyPanelFactory.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase3;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.BuyPanelFactory;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.EpubChargeState;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

public class EpubBuyFlow extends BuyFlowHelper {

    private final EpubChargeInfo chargeInfo;

    private Bundle extras;

    public EpubBuyFlow(HMBaseActivity activity, Book book, EpubChargeInfo chargeInfo, ChapterOrderCallback callback, Bundle bundle) {
        super(activity, book, callback);
        this.chargeInfo = chargeInfo;
        this.extras = bundle;
    }

    @Override
    protected BookChargeState createModel() {
        return new EpubChargeState(chargeInfo);
    }

    @Override
    protected void onModelReady(HMBaseActivity activity, BookChargeState model) {
        // 构建购买面板并展示
        BuyPanelFactory.createLauncher(model).launch(activity, book, null, 1, callback, extras);
    }
}
