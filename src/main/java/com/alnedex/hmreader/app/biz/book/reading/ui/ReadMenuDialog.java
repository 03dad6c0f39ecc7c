/*
 * Implements the reader's "more" menu: bookmark toggle, book details, feedback, a remove action,
 * share actions and copy-link, and each of these actions closes the menu. newInstance returns the
 * ReadMenuMoreDialog subclass, which binds the view fields and click handlers and then calls
 * setErrorViewListener. That method pads the layout around screen notches, hides items by book
 * type, shows the share area by config, follows the bookmark state for the icon, and builds the
 * share content. If book or helper is missing, the menu closes itself.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ScreenCompat;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.converter.BookShareHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.share.RawShare;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ReadMenuDialog extends BaseDialogFragment {

    public static ReadMenuDialog newInstance(IBook book, BookReadModel bookViewHelper) {
        // The fields are set directly and not through the argument bundle. If the system recreates
        // the fragment they are null, and setErrorViewListener then dismisses the menu.
        ReadMenuDialog readMenuMoreDialog = new ReadMenuMoreDialog();
        readMenuMoreDialog.bookViewHelper = bookViewHelper;
        readMenuMoreDialog.book = book;
        return readMenuMoreDialog;
    }

    private IBook book;
    private BookReadModel bookViewHelper;

    private OnBookRemovedListener removeListener;
    ShareContent shareContent;
    RawShare shareActions;

    public interface OnBookRemovedListener {

        void onBookRemoved();

    }

    public ReadMenuDialog setDismissListener(OnBookRemovedListener listener) {
        this.removeListener = listener;
        return this;
    }

    LinearLayout shareLayout;
    View shareDivider, mainLayout;
    View shareHorizontalLayout, dividerView, bookDetailLayout, feedbackLayout;
    TextView bookmarkView;

    /**
     * Called by the subclass after the views are bound, so every view field used here must already
     * be assigned. The subscription's Disposable is not stored.
     */
    @SuppressLint("CheckResult")
    void setErrorViewListener() {

        if (bookViewHelper != null && book != null) {
            applyNotchPadding();
            updateItemVisibility();
            shareDivider.setVisibility(AppConfig.isModuleSupported() ? View.VISIBLE : View.GONE);
            shareLayout.setVisibility(AppConfig.isModuleSupported() ? View.VISIBLE : View.GONE);
            // On the main thread, each emitted value is cast to Boolean and used as the bookmark
            // flag, and the matching icon is drawn on top. An error resets the flag to false and
            // shows the not-added icon.
            bookViewHelper.observeAvailability()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            isBookmarked = (Boolean) o;
                            if (isBookmarked) {
                                Drawable drawable = (getResources().getDrawable(R.mipmap.ic_bookmark_added_normal, null));
                                bookmarkView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            } else {
                                Drawable drawable = (getResources().getDrawable(R.mipmap.ic_bookmark_not_added_normal, null));
                                bookmarkView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            }
                        }
                    }, new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            isBookmarked = false;
                            Drawable drawable = (getResources().getDrawable(R.mipmap.ic_bookmark_not_added_normal, null));
                            bookmarkView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        }
                    });
            // The share handlers below depend on shareActions, which is set only here.
            shareContent = BookShareHelper.buildBookShare(getContext(), book);
            shareActions = ModuleRegistry.getShareModule().createRawShare(getContext(), shareContent, null);
        } else {
            dismissAllowingStateLoss();
        }
    }

    // 按书籍类型隐藏部分菜单项
    private void updateItemVisibility() {
        // Types 2 and 4 hide the share row, divider, details and feedback. Type 5 hides the same
        // items except that feedback stays and the bookmark item goes. Any other type shows
        // everything.
        int bookType = book.getType();
        if (bookType == 2 || bookType == 4) {
            shareHorizontalLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            bookDetailLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
        } else if (bookType == 5) {
            shareHorizontalLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            bookDetailLayout.setVisibility(View.GONE);
            bookmarkView.setVisibility(View.GONE);
        }
    }

    /**
     * The main area gets 20dp of top and bottom padding, and the share area gets 0. In landscape,
     * both get a left padding equal to the notch size from one of two notch checks, otherwise 0.
     * Example: landscape with a notch size of 80 px gives the main layout (80, dp2px(20), 0,
     * dp2px(20)) and the share layout (80, 0, 0, 0).
     */
    private void applyNotchPadding() {
        Context ct = getContext();
        if(ct != null) {
            View[] zones = new View[]{mainLayout, shareLayout};
            int[] topSpans = new int[]{20, 0};
            int[] bottomSpans = new int[]{20, 0};
            boolean isLandscape = ct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int spanleftOffset = 0;
            if (isLandscape) {
                if (ScreenCompat.hasNotchOppo(ct) == Boolean3.TRUE) {
                    IntPair notchSizeOppo = ScreenCompat.getNotchSizeOppo(ct);
                    // The pair's second value becomes the left inset. A null pair gives 0.
                    spanleftOffset = notchSizeOppo != null ? notchSizeOppo.second : 0;
                } else if (ScreenCompat.hasNotchInScreenForHuawei(ct)) {
                    spanleftOffset = ScreenCompat.getNotchHeightForHuawei(ct);
                }
            }
            // zones, topSpans and bottomSpans are parallel arrays indexed together and must stay
            // the same length.
            for (int i = 0, n = zones.length; i < n; ++i) {
                zones[i].setPadding(spanleftOffset, CommonUtils.dp2px(ct, topSpans[i]), 0, CommonUtils.dp2px(ct, bottomSpans[i]));
            }
        }
    }

    void closeMenu() {
        dismissAllowingStateLoss();
    }

    void removeFromShelf() {
        if (book != null) {
            BookReadStat.reportTextSearchClick(book);
        }
        if (removeListener != null) {
            removeListener.onBookRemoved();
        }
        dismissAllowingStateLoss();
    }

    boolean isBookmarked;

    /**
     * The icon and flag flip locally before the broadcast is sent, and nothing from the receiver
     * confirms them. Example: with isBookmarked true, it sends the delete action, shows the
     * not-added icon and sets the flag to false.
     */
    void toggleBookmark() {
        dismissAllowingStateLoss();
        if (book != null) {
            Intent intent;
            if (isBookmarked) {
                intent = new Intent("com.alnedex.hmread.DELETE_BOOKMARK");
                Drawable drawable = (getResources().getDrawable(R.mipmap.ic_bookmark_not_added_normal, null));
                bookmarkView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else {
                intent = new Intent("com.alnedex.hmread.ADD_BOOKMARK");
                Drawable drawable = (getResources().getDrawable(R.mipmap.ic_bookmark_added_normal, null));
                bookmarkView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            isBookmarked = !isBookmarked;
            // 发送添加或删除书签的广播
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    void openBookDetail() {
        dismissAllowingStateLoss();
        if (book != null) {
            BookDetailActivity.start(getActivity(), book.getBookId(), getLogBundle());
        }
    }

    void openFeedback() {
        dismissAllowingStateLoss();
        if (book != null) {
            bookViewHelper.onAttachActivity((HMBaseActivity) getActivity());
        }
    }

    /**
     * Each share handler dismisses first and then, if the book is set, calls one method on
     * shareActions.
     */
    void shareToMoment() {
        dismissAllowingStateLoss();
        if (book != null) {
            shareActions.start();
        }
    }

    void shareToWechat() {
        dismissAllowingStateLoss();
        if (book != null) {
            shareActions.stop();
        }

    }

    void shareToQq() {
        dismissAllowingStateLoss();
        if (book != null) {
            shareActions.pause();
        }
    }

    void shareToQzone() {
        dismissAllowingStateLoss();
        if (book != null) {
            shareActions.resume();
        }
    }

    void shareToSina() {
        dismissAllowingStateLoss();
        if (book != null) {
            shareActions.cancel();
        }
    }

    void copyLink() {
        dismissAllowingStateLoss();
        if (book != null) {
            // String concatenation copies the channel name as text. The toast assumes the context
            // is an HMBaseActivity.
            IflyHelper.copyText(getContext(), shareActions.getChannelName() + "");
            ((HMBaseActivity) getContext()).showToast(R.string.share_copy_link);
        }
    }


}
