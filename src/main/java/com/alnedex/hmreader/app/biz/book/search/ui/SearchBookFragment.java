/*
 * Shows paged book search results for a keyword. newInstance packs the parameters into arguments
 * and returns a SearchBookFragmentViews. That subclass binds the view fields and then calls
 * initViews, which starts the first search. A presenter reports back through an inner view object.
 * That object drops responses for any page other than the current one, builds a fresh adapter for
 * page 1 and appends to it for later pages, and then advances page. A new search, a reload, a
 * refresh and load-more all call presenter.search with the current page and a page size of 10.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ReloadListener;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.search.bean.CategoryKeyword;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchTag;
import com.alnedex.hmreader.app.biz.book.search.presenters.SearchBookPresenter;
import com.alnedex.hmreader.app.biz.book.report.SearchStats;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.SortUrlBuilder;

import java.util.List;

public class SearchBookFragment extends BaseSearchFragment {

    /**
     * These view fields are package-private so the subclass can assign them when the view is
     * created and null them when it is destroyed.
     */
    View container;

    AutoLoadMoreListView listView;

    SwipeRefreshLayout refreshLayout;

    View contentView;

    TextView emptyView;

    String keyword;

    int hotWordsType;

    int scope;

    String vipBookType;

    private SearchBookPresenter presenter;
    private SearchResultAdapter adapter;
    /**
     * The next page to request. It starts at 1 and only a non-empty matching response increments
     * it, so an empty or failed load asks for the same page again.
     */
    private int page = 1;

    /**
     * The log bundle is copied into a new Bundle, so the caller's bundle gets no new keys. The
     * path is stored only when it is non-null. vipBookType is read back from the arguments by the
     * subclass, not by initViews.
     */
    public static SearchBookFragment newInstance(String keyword, int hotWordsType, int scope, String vipBookType, Bundle logBundle, String pagePath) {
        SearchBookFragment fragment = new SearchBookFragmentViews();
        Bundle args = null;
        if (logBundle != null) {
            args = new Bundle(logBundle);
        } else {
            args = new Bundle();
        }
        if (pagePath != null) {
            args.putString("path", pagePath);
        }
        args.putInt("hotWordsType", hotWordsType);
        args.putString("keyword", keyword);
        args.putInt("scope", scope);
        args.putString("vipBookType", vipBookType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The new values are always stored. If the view is not ready yet, the method returns without
     * searching, and initViews later uses these stored values because a non-blank keyword stops it
     * reading the arguments.
     */
    public void search(String keyword, int hotWordsType, int scope) {
        this.keyword = keyword;
        this.hotWordsType = hotWordsType;
        this.scope = scope;
        if (listView == null) {
            Logging.d("SearchBookFragment", "界面尚未初始化完成");
            return;
        }
        page = 1;
        listView.setIsLoadAll(false);
        // The old adapter's listener is detached and the list is given a null adapter, so old
        // results vanish at once. With page back at 1, the next response builds a new adapter.
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
        }
        adapter = null;
        listView.setAdapter(adapter);
        // Every search call passes a page size of 10.
        presenter.search(keyword, hotWordsType, 0, toSearchType(vipBookType), 0, page, 10);
    }

    /**
     * Only "1" maps to a search type ("4"). Any other value, including null, gives null.
     */
    private static final String toSearchType(String vipBookType) {
        if("1".equals(vipBookType)) {
            return "4";
        }
        return null;
    }

    /**
     * Called by the subclass each time its view is created, so every new view starts again from
     * page 1.
     */
    void initViews() {
        page = 1;
        initStateView(container, contentView);
        setOnClickReloadListener(new ReloadListener() {
            @Override
            public void onClickReload() {
                page = 1;
                presenter.search(keyword, hotWordsType, 0, toSearchType(vipBookType), 0, page, 10);
            }
        });
        initPresenter();
        // The arguments are read only when no keyword has been set yet, so a keyword given earlier
        // through search() takes priority.
        if (StringUtils.isBlank(keyword)) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                keyword = bundle.getString("keyword");
                hotWordsType = bundle.getInt("hotWordsType");
                scope = bundle.getInt("scope");
            }
        }
        presenter.search(keyword, hotWordsType, 0, toSearchType(vipBookType), 0, page, 10);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                if (listView != null) {
                    listView.setIsLoadAll(false);
                }
                presenter.search(keyword, hotWordsType, 0, toSearchType(vipBookType), 0, page, 10);
            }
        });
        // Swipe refresh is disabled right after its listener is set, so the swipe gesture does not
        // start a refresh.
        refreshLayout.setEnabled(false);
        listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
            @Override
            public void onLoading() {
                // Load-more requests the current value of page, which already points past the last
                // page that loaded.
                presenter.search(keyword, hotWordsType, 0, toSearchType(vipBookType), 0, page, 10);
            }
        });
    }

    private void initPresenter() {
        if (presenter == null) {
            presenter = new SearchBookPresenter();
            presenter.attachView(new SearchBookPresenter.SearchBookView() {

                @Override
                public void showLoading(int _page) {
                    // The loading state is shown only for the first page, so paging further does
                    // not cover the list with a spinner.
                    if (isCurrentPage(_page)) {
                        setStateView(STATE_LOADING);
                    }
                }

                @Override
                public void hideLoading(int page) {
                }

                @Override
                public void showNetworkError(int _page) {
                    if (isCurrentPage(_page)) {
                        setStateView(STATE_ERROR);
                    }
                }

                @Override
                public void showResults(List<TypeObject> results, boolean isAllLoaded, int _page, String message, boolean isFromRemote) {
                    // Drops responses that are no longer current. For example, a page-2 response
                    // that arrives after search() reset page to 1 is ignored.
                    if (_page != page) {
                        Logging.d("SearchBookFragment", "页码不正确");
                        return;
                    }
                    listView.setLoadingMore(false);
                    // An empty first page shows the empty view. An empty later page keeps the list
                    // already shown, and page does not advance.
                    if (ListUtils.isEmpty(results)) {
                        if (page == 1) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                        }
                        if (isFromRemote && !isAllLoaded) {
                            listView.setIsLoadAll(true);
                        }
                    } else {
                        showEmptyState(false);
                        // Example: page 1 returns 10 items, so a new adapter is set and page
                        // becomes 2. The next load-more requests page 2, and its items are
                        // appended through addResults.
                        if (page == 1) {
                            adapter = createAdapter(results);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addResults(results);
                        }
                        if (isAllLoaded) {
                            listView.setIsLoadAll(true);
                        }
                        page++;
                    }
                }
            });
        }
    }

    /**
     * True only for the first page while it is still current, so loading and error states never
     * appear for later pages.
     */
    private boolean isCurrentPage(int _page) {
        return page == _page && _page == 1;
    }

    /**
     * 显示无结果状态
     */
    private void showEmptyState(boolean isShow) {
        // The content state is set first, so the state view leaves loading or error before the
        // list or the empty text is shown.
        setStateView(STATE_CONTENT);
        if (isShow) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private SearchResultAdapter createAdapter(List<TypeObject> results) {
        SearchResultAdapter adapter = new SearchResultAdapter(getContext(), results, keyword);
        adapter.setOnItemClickListener(new SearchResultAdapter.OnResultItemClickListener() {

            @Override
            public void onBookClick(int position, Book book) {
                Bundle bundle = getLogBundle();
                String pagePath = getPagePath();
                bundle.putString("log.book_src_type", "3");
                bundle.putString("log.book_src_keyword", keyword);
                SearchStats.reportSearchSortResult(pagePath, keyword, position, book.bookId);
                BookDetailActivity.start(getContext(), book.getBookId(), bundle);
            }

            @Override
            public void onCategoryClick(int position, CategoryKeyword categoryKeyword) {
                // Only the row at position 0 with a non-null keyword starts navigation. Category
                // rows at any other position do nothing.
                if (position == 0 && categoryKeyword != null) {
                    // The VIP flag in the URL is "1" only when vipBookType is "1"; otherwise it is
                    // "0".
                    String vipType = "1".equals(vipBookType) ? "1" : "0";
                    String categoryUrl = SortUrlBuilder.buildSortListUrl(categoryKeyword.firstCategoryId, categoryKeyword.secondCategoryId, categoryKeyword.thirdCategoryId, "1", vipType);
                    Logging.d("SearchBookFragment", "点击了分类入口，跳转到：" + categoryUrl);
                    String titleName = "分类:" + keyword;
                    HMWebViewActivity.start(getContext(), keyword, categoryUrl, titleName, "");
                }
            }

            @Override
            public void onTagClick(int position, SearchTag tag) {
                // The tag list URL and its title are built from the search keyword.
                String tagName = keyword;
                String vipType = "1".equals(vipBookType) ? "1" : "0";
                String url = SortUrlBuilder.buildTagSortListUrl(tagName, String.valueOf(0), vipType);
                Logging.d("SearchBookFragment", "点击了标签入口，跳转到：" + url);
                String titleName = "题材:" + keyword;
                HMWebViewActivity.start(getContext(), tagName, url, titleName, "");
            }
        });
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and dropped, so a later initPresenter would create and attach
        // a new one.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}
