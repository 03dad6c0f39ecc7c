/*
 * Lists a book's bookmarks inside the catalog screen and reports the chosen bookmark's chapter
 * index and offset back to the caller. A BookmarkPresenter loads the bookmarks and drives the
 * loading, empty and list states through the BookmarkView methods. Tapping a row first asks the
 * presenter to sync that bookmark, and only its onBookmarkSynced reply reaches the listener. The
 * list's left padding and the status bar are switched between portrait and landscape, once on
 * creation and again on each configuration change.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.presenter.BookmarkPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogFragmentBase;

import java.util.ArrayList;
import java.util.List;

public class BookmarkCatalogFragment extends CatalogFragmentBase implements BookmarkPresenter.BookmarkView {

    private BookmarkPresenter presenter;

    private ListView listView;
    private TextView countView;

    private ViewGroup contentView;
    private View statusBar;
    /**
     * The status bar's visibility as inflated; only a bar that started visible is hidden in
     * landscape and shown again in portrait.
     */
    private int originalStatusBarVisibility;

    private IBook book;
    private OnPositionSelectedListener listener;

    private HolderAdapter<Bookmark> adapter;

    /**
     * Backing list shared with the adapter, so click positions index straight into it.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();

    public static BookmarkCatalogFragment newInstance(IBook book, Bundle logBundle, OnPositionSelectedListener listener) {
        BookmarkCatalogFragment fragment = new BookmarkCatalogFragment();
        // Copies the log bundle so adding the book leaves the caller's bundle unchanged; a null
        // log bundle gives arguments holding only the book.
        Bundle bundle = logBundle == null ? new Bundle() : new Bundle(logBundle);
        bundle.putSerializable("book", book);
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            book = (IBook) bundle.getSerializable("book");
        }

        statusBar = view.findViewById(R.id.status_bar);
        contentView = view.findViewById(R.id.content_view);
        countView = view.findViewById(R.id.bookmark_count_view);
        listView = view.findViewById(android.R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches this list because the adapter is built over this same list.
                presenter.syncBookmark(book, bookmarks.get(position));
            }
        });

        initPresenter();

        // Captured before applyOrientation, so it records the layout's own visibility and not one
        // set by an orientation switch.
        originalStatusBarVisibility = statusBar.getVisibility();
        applyOrientation(getResources().getConfiguration());
    }

    void initPresenter() {
        presenter = new BookmarkPresenter();
        presenter.attachView(this);
        presenter.loadBookmarks(book);
        SkinManager.getInstance().applySkin(getView(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showLoading() {
        // Hides the list and the empty view together, so only the loading view shows.
        contentView.setVisibility(View.GONE);
        hideEmptyView();
        showLoadingView("正在加载");
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }

    @Override
    public void showEmpty() {
        contentView.setVisibility(View.GONE);
        showEmptyView(R.drawable.empty_bookmark, R.string.empty_bookmark_top, R.string.empty_bookmark);
    }

    @Override
    public void showBookmarks(List<Bookmark> bookmarks) {
        hideEmptyView();
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);

        contentView.setVisibility(View.VISIBLE);
        // Creates the adapter once over this.bookmarks; later loads refill that list and only
        // notify.
        if (adapter == null) {
            adapter = new HolderAdapter<Bookmark>(getActivity(), this.bookmarks, R.layout.item_list_bookmark) {
                @Override
                public void bindView(ViewHolder holder, Bookmark data, int position) {
                    holder.setText(R.id.chapter, data.getChapterName());
                    holder.setText(R.id.date, DateTimeUtil.millsToTime(data.getAddTime(), "yyyy-MM-dd HH:mm"));
                    // Float math avoids integer division truncating to 0: offset 250 of total 1000
                    // gives 25, and 999 of 1000 gives 99.9, which truncates to 99.
                    int progress = (int) (data.getOffset() * 100.0f / data.getTotal());
                    holder.setText(R.id.progress, getString(R.string.bookmark_progress, progress));
                    holder.setText(R.id.label, data.getLabel());
                    SkinManager.getInstance().applySkin(holder.getConvertView(), true);
                }
            };
            listView.setAdapter(adapter);
        } else {
            // Re-attaches the adapter if the list currently holds a different one or none.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }

        countView.setText(getString(R.string.bookmark_count, ListUtils.size(this.bookmarks)));
    }

    @Override
    public void onBookmarkSynced(IBook book, Bookmark bookmark) {
        // The listener is held only in a field, so it is absent after the system recreates the
        // fragment.
        if (listener != null) {
            listener.onPositionSelected(bookmark.getChapterIndex(), bookmark.getOffset());
        }
    }

    public interface OnPositionSelectedListener {
        public void onPositionSelected(int chapterIndex, int offset);
    }

    @Override
    public void loadCatalog() {
        // Before onViewCreated there is no presenter, so a load request at that point does
        // nothing.
        if (presenter != null) {
            presenter.loadBookmarks(book);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    private void applyOrientation(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (statusBar != null && originalStatusBarVisibility == View.VISIBLE) {
                statusBar.setVisibility(View.GONE);
            }
            // Landscape sets the left padding to 20dp converted to pixels and portrait sets it to
            // 0; top, right and bottom keep their current values.
            int left = CommonUtils.dp2px(getContext(), 20.0f);
            int top = listView.getPaddingTop();
            int right = listView.getPaddingRight();
            int bottom = listView.getPaddingBottom();
            listView.setPadding(left, top, right, bottom);
        } else {
            if (statusBar != null && originalStatusBarVisibility == View.VISIBLE) {
                statusBar.setVisibility(View.VISIBLE);
            }
            int top = listView.getPaddingTop();
            int right = listView.getPaddingRight();
            int bottom = listView.getPaddingBottom();
            listView.setPadding(0, top, right, bottom);
        }
    }
}
