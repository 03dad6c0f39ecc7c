/*
 * Shows the vip_expired_tip dialog with cancel and renew buttons. Cancel runs the default
 * launcher. Renew opens VIP purchase through the user module and sends its pay result to one of
 * three launchers. Both buttons first remove the user's book-info snapshot, and the dialog cannot
 * be dismissed any other way.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;

public class VipExpiredDialogLauncher implements BuyPanelLauncher {

    private BuyPanelLauncher fetchLauncher; //直接获取
    private BuyPanelLauncher renewOtherLauncher; //续费返回其他结果时
    private BuyPanelLauncher defaultLauncher; //点击取消，或续费结果为 2 时
    private BookChargeState chargeState;

    VipExpiredDialogLauncher(BuyPanelLauncher fetchLauncher, BuyPanelLauncher renewOtherLauncher,
                             BuyPanelLauncher defaultLauncher, BookChargeState chargeState) {
        this.fetchLauncher = fetchLauncher;
        this.renewOtherLauncher = renewOtherLauncher;
        this.defaultLauncher = defaultLauncher;
        this.chargeState = chargeState;
    }

    @Override
    public void launch(final HMBaseActivity activity, final IBook book, final IChapter chapter,
                       final int chapterIndex, final ChapterOrderCallback callback,
                       final Bundle bundle) {
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setMessage(R.string.vip_expired_tip);

        AlertDialog.OnClickListener cancelListener = new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSnapshot();
                defaultLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
            }
        };
        dialog.setLeftButton(R.string.cancel, cancelListener);

        AlertDialog.OnClickListener renewListener = new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSnapshot();
                // The logging string comes from the "vip.form.bundle" extra, or is empty when no
                // bundle was given; it goes to openVIP along with the activity's log bundle.
                String logBundle = bundle != null ? bundle.getString("vip.form.bundle") : "";
                PayResultListener paylistener = new PayResultListener() {
                    @Override
                    public void onPayResult(int payResult) {
                        // Result 2 falls back to the default purchase, 3 fetches the chapter
                        // directly, and anything else uses renewOtherLauncher. BuyPanelFactory
                        // passes the same default launcher for both slots, so from there only 3
                        // differs.
                        if (payResult == 2) {
                            defaultLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
                        } else if (payResult == 3) {
                            fetchLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
                        } else {
                            renewOtherLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
                        }
                    }
                };

                ModuleRegistry.getUserModule().openVIP(activity, paylistener, logBundle, activity.getLogBundle());
            }
        };
        dialog.setRightButton(R.string.vip_renew, renewListener);

        // With cancel and outside touch disabled, the two buttons are the only exits, so the
        // reader must pick one of them.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing without a charge state or stored book info.
     */
    private void clearSnapshot() {
        if (chargeState != null && chargeState.bookInfo != null) {
            UserBookInfoSnapshotManager.removeSnapshot(chargeState.bookInfo);
        }
    }
}
