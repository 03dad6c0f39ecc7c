/*
 * Shows a paged, pull-to-refresh list of books and opens a tapped book in the listen screen. A
 * BookListPresenter is built with this fragment and asked to loadBooks; the fragment's
 * ILoadMoreListView methods supply the page start and size and take each page's results, which go
 * into the fragment's own books list that the adapter wraps. pageIndex moves forward after each
 * page that loads. initViews needs the views already bound, so a subclass that assigns them must
 * call it. A tapped book is looked up in a static detail cache shared by all instances, loaded and
 * cached on a miss, then has its anchor info saved before BookReadListenActivity starts.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;


import io.reactivex.schedulers.Schedulers;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.ILoadMoreListView;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.BookModuleHolder;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListenHandler;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.list.RecommendBookAdapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.store.presenter.BookListPresenter;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class BookListFragment extends HMBaseFragment implements ILoadMoreListView<Book>, RecommendBookAdapter.OnBookClickListener {

    BookListPresenter presenter;
    RecommendBookAdapter adapter;
    ArrayList<Book> books;

    AutoLoadMoreListView listView;
    SwipeRefreshLayout refreshLayout;
    TextView tipView;
    /**
     * Page to request next, read by getPageStart; it starts at 1, goes back to 1 on
     * pull-to-refresh, and goes up by one after each page that loads.
     */
    private int pageIndex = 1;
    /**
     * The pending book-detail request; a new tap disposes it before starting another, so at most
     * one request runs per fragment.
     */
    private Disposable disposable;
    // Book details already fetched, keyed by book id
    private static final Map<String, Book> bookCache = new HashMap<>();

    /**
     * Filled by RecommendListenBookFragment from the "keyword" argument.
     */
    String keyword;
    /**
     * Passed to AnchorListenHandler.saveAnchorInfo each time a book is opened.
     */
    private VirtualResult virtualResult;

    /**
     * Builds the RecommendListenBookFragment subclass, which binds the views and calls initViews;
     * virtualResult goes onto the field directly, not into the arguments Bundle.
     */
    public static BookListFragment newInstance(VirtualResult virtualResult) {
        BookListFragment fragment = new RecommendListenBookFragment();
        fragment.virtualResult = virtualResult;
        return fragment;
    }

    /**
     * Needs refreshLayout and listView non-null, since both are used without checks; tipView may
     * be null.
     */
    void initViews() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from page 1, and the load-all flag is cleared, since a short
                // page or onNoMoreData may have set it.
                pageIndex = 1;
                listView.setIsLoadAll(false);
                presenter.loadBooks();
            }
        });

        listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
            @Override
            public void onLoading() {
                presenter.loadBooks();
            }
        });

        // The listeners above only run later, on user action, by which time this field is
        // assigned; the first page loads right away.
        presenter = new BookListPresenter(this);
        presenter.loadBooks();
    }

    /**
     * With no books, the tip shows and the adapter is left untouched. The adapter is built once
     * around the books list; later calls only notify it, which works because books is changed in
     * place, never replaced.
     */
    public void refreshBookList() {
        if (books == null || books.size() == 0) {
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (listView != null) {
            if (adapter == null) {
                adapter = new RecommendBookAdapter(getContext(), books, this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getPageStart() {
        return pageIndex;
    }

    @Override
    public int getPageSize() {
        // Also the threshold in onLoadFirstPageSuccess for telling that the first page is the last
        // one.
        return 10;
    }

    @Override
    public void onLoadingFirstPageStart() {
        showLoadingView();
    }

    @Override
    public void onLoadFirstPageEmpty() {
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFirstPageSuccess(List<Book> books) {
        // Results that arrive once the fragment is no longer added are dropped.
        if (isAdded()) {
            // The books are copied into this fragment's own list, the one the adapter holds, so that
            // later addAll calls change this fragment's list and not the presenter's.
            if (this.books == null) {
                this.books = new ArrayList<>(books);
            } else {
                this.books.clear();
                this.books.addAll(books);
            }
            refreshBookList();
            // A first page shorter than the page size is the only page: with 7 books the list is
            // marked fully loaded and pageIndex stays 1; with 10 books pageIndex becomes 2 for the
            // next load.
            if (this.books.size() < 10) {
                listView.setIsLoadAll(true);
            } else {
                pageIndex++;
                hideLoadingView();
            }
        }
    }

    @Override
    public void onLoadFirstPageFailed(IflyException e) {
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
        hideLoadingView();
    }

    @Override
    public void onLoadingFirstPageEnd() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoadingView();
    }

    @Override
    public void onLoadMoreStart() {

    }

    /**
     * Books are appended only once a first page has created the list. Example: after a full first
     * page pageIndex is 2, and one more page makes it 3.
     */
    @Override
    public void onLoadMoreSuccess(List<Book> books) {
        if (isAdded()) {
            if (this.books != null) {
                this.books.addAll(books);
            }
            refreshBookList();
            pageIndex++;
        }
    }

    @Override
    public void onLoadMoreFailed(IflyException e) {

    }

    /**
     * Clears the list's loading-more state whether the load succeeded or failed.
     */
    @Override
    public void onLoadMoreEnd() {
        if (listView != null) {
            listView.setLoadingMore(false);
        }
    }

    @Override
    public void onNoMoreData() {
        if (listView != null) {
            listView.setIsLoadAll(true);
        }
    }

    @Override
    public void onBookClick(Book book) {
        playBook(book);
    }

    /**
     * A null book is ignored. On a cache hit the listen screen opens at once; otherwise the
     * details are fetched, delivered on the main thread, and doFinally hides the loading dialog on
     * success, error or disposal.
     */
    void playBook(final Book selected) {
        if (selected != null) {
            Book book = bookCache.get(selected.getBookId());
            if (book != null) {
                AnchorListenHandler.saveAnchorInfo(book, virtualResult);
                BookReadListenActivity.listenBook(getContext(), book, "from_listen_recommend", null);
            } else {
                RxUtils.dispose(disposable);
                String uid = ModuleRegistry.getUserModule().getUserId();
                showLoadingDialog(true);
                disposable = BookModuleHolder.getInstance().loadBookDetail(uid, selected.getBookId(), null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                hideLoadingDialog();
                            }
                        })
                        .subscribe(new Consumer<ResultDto<BookDetailInfo>>() {
                            @Override
                            public void accept(ResultDto<BookDetailInfo> resultDto) throws Exception {
                                if (resultDto.success()) {
                                    Book book = resultDto.data.getBook();
                                    // Cached under the tapped book's id, so later taps on the same
                                    // id skip the request; the tapped list entry is also synced
                                    // with the fetched details.
                                    bookCache.put(selected.getBookId(), book);
                                    BookShelfView.syncBookInfo(selected, book);
                                    AnchorListenHandler.saveAnchorInfo(book, virtualResult);
                                    BookReadListenActivity.listenBook(getContext(), book, "from_listen_recommend", null);
                                } else {
                                    showToast("查询书籍信息失败");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showToast("查询书籍信息失败");
                            }
                        });
            }
        }
    }
}
