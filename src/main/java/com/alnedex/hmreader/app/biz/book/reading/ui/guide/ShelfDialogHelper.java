/*
 * Asks the reader whether to add the current book to the shelf, and skips the dialog when the
 * shelf already has it. The shelf check flows through RxJava into either an immediate EVENT_NONE
 * or a two-button dialog. One observer then maps every outcome to declining or accepting: the left
 * button, back-key release, onOther with 0 and errors all decline, and the right button accepts.
 * Both paths report the result to the optional prompt callback and then to the optional decision
 * listener.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.KeyEvent;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.rx.RxAlertDialog;
import com.iflytek.lab.util.rx.RxAlertDialogObserver;
import com.iflytek.lab.util.rx.RxDialogEvent;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.functions.Function;

public class ShelfDialogHelper {

    /**
     * 在阅读器界面加入书架
     * @param activity HMBaseActivity
     * @param book 加入到书架的书对象
     * @param promptCallback 加入书架结果回调
     * @param decisionListener 加入书架与不加入的事件回调
     */
    public static void showAddToShelfDialog(
        final HMBaseActivity activity,
        final IBook book,
        final ShelfPromptCallback promptCallback,
        final ShelfDecisionListener decisionListener) {
        // A missing, finishing or destroyed activity shows nothing and calls no callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Activity.isDestroyed exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }

        // book must be non-null; its id drives both this existence check and the later shelf
        // lookup on decline.
        BookShelfModules.getInstance().checkBookExists(book.getBookId())
            .flatMap(new Function<Boolean, io.reactivex.ObservableSource<RxDialogEvent>>() {
                @Override
                public io.reactivex.ObservableSource<RxDialogEvent> apply(
                    Boolean isOnShelf) throws Exception {

                    io.reactivex.ObservableSource<RxDialogEvent> observable;
                    // Books already on the shelf skip the dialog and emit EVENT_NONE, which
                    // onOther hands to onLeft.
                    if (isOnShelf) {
                        // For a book already on the shelf, a caller receives onAlreadyOnShelf,
                        // then onResult(false) and onDeclined.
                        if (promptCallback != null) {
                            promptCallback.onAlreadyOnShelf();
                        }
                        observable = io.reactivex.Observable
                            .just(RxAlertDialogObserver.EVENT_NONE);
                    } else {
                        int rightColor = activity.getResources().getColor(R.color.dialog_right_btn_color);
                        int leftColor = activity.getResources().getColor(R.color.dialog_left_btn_color);
                        String title = activity.getString(R.string.add_to_bookshelf);
                        String msg = activity.getString(R.string.add_to_bookshelf_tip);
                        // A WebBook gets its own tip; every other book uses the general one.
                        if (book instanceof WebBook) {
                            msg = activity
                                .getString(R.string.add_webbook_to_bookshelf_tip);
                        }
                        String leftText = activity.getString(R.string.do_not_add);
                        String rightText = activity.getString(R.string.add_to_bookshelf);

                        if (promptCallback != null) {
                            // Called just before showDialog builds the dialog.
                            promptCallback.onDialogShown();
                        }

                        observable = RxAlertDialog
                            .showDialog(activity, title, msg,
                                leftText, leftColor, rightText, rightColor);
                    }

                    return observable;
                }
            })
            .subscribe(new RxAlertDialogObserver() {

                @Override
                public void onLeft() {
                    // Only a Book already on the shelf (the no-dialog path comes here through
                    // onOther) is synced; declining leaves the book off the shelf.
                    if (book instanceof Book && BookShelfModules.getInstance().isBookInShelf(book.getBookId())) {
                        BookShelfModules.getInstance()
                            .syncBook(((Book) book))
                            .subscribe();
                    }

                    if (promptCallback != null) {
                        promptCallback.onResult(false);
                    }

                    if (decisionListener != null) {
                        decisionListener.onDeclined();
                    }
                }

                @Override
                @SuppressLint("CheckResult")
                public void onRight() {
                    // Accepting stores the book's VIP type in preferences under a per-book key; no
                    // shelf sync is started in this method.
                    if (book instanceof Book) {
                        PreferenceUtils.getInstance()
                            .putString("book_vip_type_" + book.getBookId(),
                                ((Book) book).vipBookType);
                    }

                    if (promptCallback != null) {
                        promptCallback.onResult(true);
                    }

                    if (decisionListener != null) {
                        decisionListener.onAccepted();
                    }
                }

                @Override
                public void onOther(int which) {
                    // Other codes are ignored and leave both callbacks uncalled.
                    if (which == 0) {
                        onLeft();
                    }
                }

                @Override
                public void onKeyEvent(KeyEvent event) {
                    // Only the key release counts, so one back press declines once rather than
                    // twice.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        onLeft();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // A failed shelf check or dialog error is handled as a decline.
                    onLeft();
                }
            });
    }


    public interface ShelfPromptCallback {
        void onAlreadyOnShelf();

        void onResult(boolean addToShelf);

        void onDialogShown();
    }

    public interface ShelfDecisionListener {
        void onAccepted();

        void onDeclined();
    }

}
