/*
 * Shows a non-cancelable notice about a change in the book's promotion or free status, then hands
 * the purchase to one of two launchers. The single center button removes the user's book-info
 * snapshot and runs the continue launcher. The cancel listener does the same cleanup before
 * running the cancel launcher. BuyPanelFactory pairs it with the default purchase launcher and
 * EndLauncher.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;

public class PromotionDialogLauncher implements BuyPanelLauncher {

    //促销类型
    private final int promotionType;
    private BuyPanelLauncher continueLauncher; //点击确认
    private BuyPanelLauncher cancelLauncher; //点击取消
    private BookChargeState chargeState;

    PromotionDialogLauncher(BuyPanelLauncher continueLauncher, BuyPanelLauncher cancelLauncher,
                            int promotionType, BookChargeState chargeState) {
        this.continueLauncher = continueLauncher;
        this.cancelLauncher = cancelLauncher;
        this.promotionType = promotionType;
        this.chargeState = chargeState;

    }

    @Override
    public void launch(final HMBaseActivity activity, final IBook book, final IChapter chapter,
                       final int chapterIndex, final ChapterOrderCallback callback, final Bundle bundle) {
        // Type 1 shows the free_promotion_end text; every other type shows the
        // vip_book_type_free_to_other text.
        String message = activity.getString(R.string.vip_book_type_free_to_other);
        if (promotionType == 1) {
            message = activity.getString(R.string.free_promotion_end);
        }
        AlertDialog dialog = new AlertDialog(activity);
        // Cancel and outside touch are both disabled, so the center button is the normal exit; the
        // cancel listener only runs if the dialog is cancelled some other way.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);

        AlertDialog.OnClickListener positiveListener = new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snapshot is removed before the next launcher runs, on both exits.
                clearSnapshot();
                continueLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                clearSnapshot();
                cancelLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
            }
        };
        dialog.setCenterButton(R.string.i_know_1, positiveListener);
        dialog.setOnCancelListener(cancelListener);

        dialog.show();
    }


    /**
     * Does nothing when there is no charge state or no stored book info.
     */
    private void clearSnapshot() {
        if (chargeState != null && chargeState.bookInfo != null) {
            UserBookInfoSnapshotManager.removeSnapshot(chargeState.bookInfo);
        }
    }
}
