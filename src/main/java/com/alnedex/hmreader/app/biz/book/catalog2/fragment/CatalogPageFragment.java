/*
 * Shows a book's text catalog as a full page with a header holding the cover, name and author. A
 * chosen chapter goes to a PageSelectListener rather than opening a reader. The layout subclass
 * binds the views and calls initViews, which starts the catalog load, fills the header and applies
 * the orientation. Loaded chapters arrive through the CatalogCallback methods, and the adapter is
 * built even when there is no list view yet. The host can ask for a reload through loadCatalog,
 * and in landscape the status bar strip is hidden and the list is indented.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.ChapterJumpPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.TextCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.view.CatalogCallback;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.purchase.BookCoverFactory;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;

import java.util.List;

public class CatalogPageFragment extends CatalogFragmentBase implements CatalogCallback {
    IBook book;

    ListView listView;

    View statusBar;

    ViewGroup bookInfoLayout;

    ViewGroup coverLayout;

    TextView bookNameView;

    TextView authorView;

    private String pagePath;

    private CatalogAdapter2 adapter;

    private TextCatalogPresenter catalogPresenter;
    private ChapterJumpPresenter readPresenter;

    /**
     * Copies the stat bundle and adds the book under "book"; pagePath and the listener are kept
     * only in fields.
     */
    public static CatalogPageFragment newInstance(IBook book, String pagePath, Bundle stat, PageSelectListener pageListener) {
        CatalogPageFragment fragment = new CatalogPageFragmentWithLayout();

        Bundle logBundle = stat == null ? new Bundle() : new Bundle(stat);
        logBundle.putSerializable("book", book);

        fragment.setArguments(logBundle);
        fragment.pagePath = pagePath;
        fragment.pageListener = pageListener;
        return fragment;
    }

    /**
     * Status bar visibility as first read in initViews. Landscape hides the bar, and portrait
     * shows it again only if it started visible, so a bar the layout hides stays hidden.
     */
    private int statusBarVisibility;

    /**
     * Expects the list view, the status bar and the header views to be bound already, since they
     * are dereferenced here without null checks.
     */
    void initViews() {
        catalogPresenter = new TextCatalogPresenter(book);
        catalogPresenter.attachView(this);
        catalogPresenter.loadCatalog(book);

        readPresenter = new ChapterJumpPresenter();
        readPresenter.attachView(new ChapterJumpPresenter.ChapterJumpView() {
            @Override
            public void openReadingPage(Class<? extends Activity> reader, int groupId, int itemId) {
                // With no listener set, a tapped chapter leads only to the click report.
                if (pageListener != null) {
                    pageListener.onPageSelected(groupId, itemId);
                }
            }
        });

        if (book != null) {
            View coverView = BookCoverFactory.createCover(getContext(), book);
            if (coverView != null) {
                coverLayout.addView(coverView);
            }

            bookNameView.setText(book.getName());
            authorView.setText(book.getAuthor());

            // 点击跳转到详情页
            if (book.getType() == 1) {
                bookInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Falls back to an empty log bundle when the host activity is not an
                        // HMBaseActivity.
                        Bundle logBundle = getActivity() instanceof HMBaseActivity ? ((HMBaseActivity)getActivity()).getLogBundle() : new Bundle();
                        BookDetailActivity.start(getContext(), book.getBookId(), logBundle);
                    }
                });
            }
        }

        // Must be read before applyOrientation, which may hide the bar; otherwise GONE would be
        // recorded as the starting state.
        statusBarVisibility = statusBar.getVisibility();

        applyOrientation(getResources().getConfiguration());

        SkinManager.getInstance().applySkin(getView(), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshReadState();
    }

    private void refreshReadState() {
        // Skipped until a non-empty list has loaded.
        if (adapter != null && catalogPresenter != null && !ListUtils.isEmpty(adapter.getItems())) {
            catalogPresenter.applyCatalogProgress(book, adapter.getItems());
        }
    }

    void onItemSelected(int position) {
        if (adapter == null) {
            return;
        }

        CatalogItemSelection selection = adapter.getItem(position);
        readPresenter.jumpToChapter(selection, book);
        BookReadStat.reportCatalogClick(getPagePath(), book);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Before initViews runs, catalogPresenter is null.
        if (catalogPresenter != null) {
            catalogPresenter.detachView();
        }
    }

    @Override
    public void onLoading() {
        // The loading view appears only while no entries are shown, so a reload through
        // loadCatalog keeps the current list on screen.
        if (adapter == null || adapter.isEmpty()) {
            super.showLoadingView();
        }
    }

    @Override
    public void onComplete() {
        super.hideLoadingView();
    }

    @Override
    public void onChaptersLoaded(List<CatalogItemSelection> itemSelections, int chapterIndex, ChapterChecker checker) {
        // The adapter is created or updated before the list view check, so the data is kept even
        // without a list view. It is attached the next time a result arrives while a list view
        // exists.
        if (adapter == null) {
            adapter = new CatalogAdapter2(getContext(), book, itemSelections, chapterIndex, checker);
        }
        else {
            adapter.updateData(itemSelections, chapterIndex);
        }

        if (listView == null) {
            return;
        }

        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        }

        if (chapterIndex >= 0) {
            listView.setSelection(chapterIndex);
        }
    }

    @Override
    public void onError(String desc) {
        showLoadingErrorView(desc);
    }

    @Override
    public void loadCatalog() {
        // Does nothing before initViews has created the presenter, or while a load is running, so
        // repeated calls do not start loads in parallel.
        if (catalogPresenter != null && !catalogPresenter.isLoading()) {
            catalogPresenter.loadCatalog(book);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    private void applyOrientation(Configuration newConfig) {
        // Example: rotating to landscape with a visible bar hides it and sets a left padding of
        // 20dp. Rotating back shows the bar again and resets the left padding to 0. The other
        // three paddings are kept in both cases.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (statusBar != null) {
                if (statusBarVisibility == View.VISIBLE) {
                    statusBar.setVisibility(View.GONE);
                }
            }

            int paddingLeft = CommonUtils.dp2px(getContext(), 20.0F);
            listView.setPadding(paddingLeft, listView.getPaddingTop(), listView.getPaddingRight(),
                    listView.getPaddingBottom());
        }
        else {
            if (statusBar != null) {
                if (statusBarVisibility == View.VISIBLE) {
                    statusBar.setVisibility(View.VISIBLE);
                }
            }

            listView.setPadding(0, listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());
        }
    }

    private PageSelectListener pageListener;

    /**
     * Receives the group id and item id of the chapter chosen in the catalog.
     */
    public interface PageSelectListener {
        void onPageSelected(int groupId, int itemId);
    }
}
