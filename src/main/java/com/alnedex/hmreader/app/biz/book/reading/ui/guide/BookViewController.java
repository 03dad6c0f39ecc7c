/*
 * Wraps the reader's BookView, found in the fragment's layout, and passes paging, reload, size,
 * theme, listener and data-model calls straight through to it. On construction it sets the
 * vertical insets from the page settings plus any screen-notch height, then selects click version
 * 3. The theme, popup and force-move listeners, data model and prepared listener are kept in
 * fields and also installed on the view. The fragment is held only to supply a Context.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.BookView.IOnBookViewPreparedListener;
import com.iflytek.lab.widget.bookview.BookView.IOnForceMoveListener;
import com.iflytek.lab.widget.bookview.BookView.IOnPageFlipStateChangedListener;
import com.iflytek.lab.widget.bookview.BookView.IOnPopupMenuListener;
import com.iflytek.lab.widget.bookview.BookViewModel;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.config.ReadSettings;

public class BookViewController {

    private BookReadFragment fragment;
    private BookView bookView;

    private IBookViewTheme theme;
    private IOnPopupMenuListener popupMenuListener;
    private IOnForceMoveListener forceMoveListener;
    private BookViewModel dataModel;
    private IOnBookViewPreparedListener preparedListener;
    private boolean enabled = true;

    public BookViewController(BookReadFragment fragment, View rootView) {
        this.fragment = fragment;
        // If the layout lacks R.id.book_view, bookView is null and updateInsets throws on its
        // first call.
        bookView = (BookView) rootView.findViewById(R.id.book_view);
        updateInsets();
        bookView.setClickVersion(3);
    }

    public void updateInsets() {
        final Context context = bookView.getContext();
        // The vertical padding is truncated to whole pixels here, while the bottom margin keeps
        // its fraction until the final cast.
        float top = (int) ReadSettings.getPageConfig().getVerticalPadding(context);
        float bottom = ReadSettings.getDefaultLayout().margin;

        // delta stays 0 in landscape or when no notch is reported, so then only the padding
        // applies.
        int delta = 0;
        final int orientation = context.getResources().getConfiguration().orientation;
        // Only portrait adds notch height. Two vendor-specific checks are tried in order; the
        // second reports a size pair, and its second value is added to the top.
        if (context != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (ScreenCompat.hasNotchInScreenForHuawei(context)) {
                delta = ScreenCompat
                    .getNotchHeightForHuawei(context);
            } else if (ScreenCompat.hasNotchOppo(context) == Boolean3.TRUE) {
                IntPair size = ScreenCompat
                    .getNotchSizeOppo(context);
                if (size != null) {
                    delta = size.second;
                }
            }
        }

        // 顶部加上刘海高度，底部不受影响
        bookView.setVTB((int) (delta + top), (int) (top - bottom));
    }

    public void setFlipMode(int mode) {
        // The new flip mode is only drawn after a refresh, so the view is refreshed right away.
        bookView.setPageFlipMode(mode);
        bookView.refreshView();
    }

    public void refreshView() {
        bookView.refreshView();
    }

    public int getFlipDirectionMode() {
        return bookView.getFlipDirectionMode();
    }

    public int getPageFlipModeId() {
        return bookView.getPageFlipModeId();
    }

    public int getYOffset() {
        return bookView.getyOffset();
    }

    public void reloadCurrentPage() {
        bookView.reloadCurrentPage();
    }

    public int getContentCanvasHeight() {
        return bookView.getContentCanvasHeight();
    }

    public int getContentCanvasWidth() {
        return bookView.getContentCanvasWidth();
    }

    public void setTheme(IBookViewTheme theme) {
        this.theme = theme;
        bookView.setBookViewTheme(this.theme);
    }

    public void setPopupMenuListener(IOnPopupMenuListener popupMenuListener) {
        this.popupMenuListener = popupMenuListener;
        bookView.setOnPopupMenuListener(this.popupMenuListener);
    }

    public void setForceMoveListener(IOnForceMoveListener forceMoveListener) {
        this.forceMoveListener = forceMoveListener;
        bookView.setForceMoveListener(this.forceMoveListener);
    }

    public void addFlipStateChangedListener(IOnPageFlipStateChangedListener listener) {
        bookView.addFlipStateChangedListener(listener);
    }

    public void removeFlipStateChangedListener(IOnPageFlipStateChangedListener listener) {
        bookView.removeFlipStateChangedListener(listener);
    }

    public void setDataModel(BookViewModel dataModel) {
        this.dataModel = dataModel;
        bookView.setDataModel(this.dataModel);
    }

    public void flipToPrevPage() {
        bookView.flipToPrevPage();
    }

    public void flipToNextPageSmooth(boolean smooth) {
        // flipToNextPageForced passes true for both arguments; this variant fixes the second one
        // at false.
        bookView.flipToNextPage(smooth, false);
    }

    public void flipToNextPage() {
        bookView.flipToNextPage();
    }

    public void flipToNextPageForced() {
        bookView.flipToNextPage(true, true);
    }

    public int getFlipState() {
        return bookView.getFlipState();
    }

    public boolean isTouching() {
        return bookView.isTouching();
    }

    public int getMoveDirection() {
        return bookView.getMoveDirection();
    }

    public void reloadWithDirection() {
        bookView.reloadWithDirection();
    }

    public void reloadOtherPage() {
        // This method, setPreparedListener, convertRect and resetYOffset skip the call when
        // bookView is null; the other pass-throughs do not check.
        if (bookView != null) {
            bookView.reloadOtherPage();
        }
    }

    public int getViewWidth() {
        return bookView.getWidth();
    }

    public int getViewHeight() {
        return bookView.getHeight();
    }

    public int getViewVisibility() {
        return bookView.getVisibility();
    }

    public IBookViewTheme getTheme() {
        // Reads the theme installed on the view, not the theme field.
        return bookView.getBookViewTheme();
    }

    public Context getContext() {
        // Fragment.getContext returns null while the fragment is not attached.
        return fragment.getContext();
    }

    public void setContentDescription(String contentDescription) {
        bookView.setContentDescription(contentDescription);
    }

    public void reloadCurrentPageAsync() {
        // Posting defers the reload to the UI thread's queue, so it runs after the caller's
        // current work returns instead of inside it.
        bookView.post((new Runnable() {
            @Override
            public void run() {
                bookView.reloadCurrentPage();
            }
        }));
    }

    public void setPreparedListener(
        IOnBookViewPreparedListener preparedListener) {
        // The field is stored even when there is no view to install it on.
        this.preparedListener = preparedListener;
        if (bookView != null) {
            bookView.setPreparedListener(preparedListener);
        }
    }

    public void convertRect(RectF rect, PageRenderer from) {
        if (bookView != null) {
            bookView.convertRect(rect, from);
        }
    }

    public void resetYOffset() {
        if (bookView != null) {
            bookView.resetYOffset();
        }
    }
}
