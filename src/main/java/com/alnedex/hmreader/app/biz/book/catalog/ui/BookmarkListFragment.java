/*
 * Shows a book's bookmarks as a plain list and opens the reader at one when it is chosen. The
 * views and the book are assigned from outside by the BookmarkListFragmentBinder subclass, which
 * newInstance returns. Once the binder has bound them it calls initPresenter, whose load drives
 * showLoading, showEmpty or showBookmarks. A row tap calls jumpToBookmark, which asks the
 * presenter to sync and then opens the reader from onBookmarkSynced.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.iflytek.lab.util.DateTimeUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.presenter.BookmarkPresenter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import java.util.List;

public class BookmarkListFragment extends HMBaseFragment implements BookmarkPresenter.BookmarkView {

    /**
     * Package-private so the binder subclass can assign this and the views below.
     */
    IBook book;

    ListView listView;

    View emptyView;

    private BookmarkPresenter presenter;

    public static Fragment newInstance(IBook book, Bundle logBundle){
        // Returns the binder subclass, since it is what reads the book and binds the views.
        BookmarkListFragment fragment = new BookmarkListFragmentBinder();
        Bundle bundle = logBundle == null ? new Bundle() : new Bundle(logBundle);
        bundle.putSerializable("book", book);
        fragment.setArguments(bundle);
        return fragment;
    }

    void initPresenter(){
        presenter = new BookmarkPresenter();
        presenter.attachView(this);
        presenter.loadBookmarks(book);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    void jumpToBookmark(Bookmark bookmark) {
        presenter.syncBookmark(book, bookmark);
    }

    @Override
    public void showLoading() {
        listView.setVisibility(View.GONE);
        hideEmptyView();
        showLoadingView("正在加载");
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        showEmptyView(R.drawable.empty_bookmark, R.string.empty_bookmark_top, R.string.empty_bookmark);
    }

    @Override
    public void showBookmarks(List<Bookmark> bookmarks) {
        hideEmptyView();
        listView.setVisibility(View.VISIBLE);
        // Builds a new adapter over the presenter's list on each result, replacing any earlier
        // one.
        listView.setAdapter(new HolderAdapter<Bookmark>(getActivity(), bookmarks, R.layout.item_list_bookmark) {
            @Override
            public void bindView(ViewHolder holder, Bookmark data, int position) {
                holder.setText(R.id.chapter, data.getChapterName());
                holder.setText(R.id.date, DateTimeUtil.millsToTime(data.getAddTime(), "yyyy-MM-dd HH:mm"));
                // Truncated percentage, e.g. offset 300 of total 1200 gives 25.
                int progress = (int) (data.getOffset() * 100.0f / data.getTotal());
                holder.setText(R.id.progress, getString(R.string.bookmark_progress, progress));
                holder.setText(R.id.label, data.getLabel());
            }
        });
    }

    @Override
    public void onBookmarkSynced(IBook book, Bookmark bookmark) {
        BookReadListenActivity.readBookFromBookmark(getContext(), book, bookmark, getLogBundle());
    }
}
