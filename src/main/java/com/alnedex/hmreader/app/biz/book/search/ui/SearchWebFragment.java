/*
 * A search results page that runs a keyword through the chosen web search engine and shows the
 * page in a WebView inside a draggable scroll layout. onViewCreated creates the engine presenter,
 * reads keyword, hot-word type and scope from the arguments unless search already set a keyword,
 * wires the WebView client and starts a search. Each search stops any current load, scrolls to the
 * top and asks the engine presenter for a URL. showSearchUrl loads that URL through the
 * WebSearchPresenter, and URLs it passes to handleUrl open in the read-listen screen.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.dragscroll.ScrollableLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.report.WebStats;
import com.alnedex.hmreader.app.biz.book.search.presenters.SearchEnginePresenter;
import com.alnedex.hmreader.app.biz.book.search.presenters.WebSearchPresenter;
import com.alnedex.hmreader.app.biz.common.util.WebViewUtils;

public class SearchWebFragment extends BaseSearchFragment {

    private WebView webView;

    private SearchEnginePresenter searchPresenter;

    private WebSearchPresenter webClient;

    private String keyword;

    private int hotWordsType;

    private int scope;

    private ScrollableLayout scrollLayout;

    /**
     * Copies args so the caller's bundle is left as it was; path is written only when from is
     * non-null, while keyword, hotWordsType and scope are always put and override same-named keys
     * in args.
     */
    public static final SearchWebFragment newInstance(String keyword, int hotWordsType, int scope, Bundle args, String from) {
        Bundle bundle;
        if (args != null) {
            bundle = new Bundle(args);
        } else {
            bundle = new Bundle();
        }
        if (from != null) {
            bundle.putString("path", from);
        }
        bundle.putInt("hotWordsType", hotWordsType);
        bundle.putString("keyword", keyword);
        bundle.putInt("scope", scope);
        SearchWebFragment fragment = new SearchWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_book_web_list2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter has to exist before doSearch at the end of this method, which uses it
        // without a null check.
        ensurePresenter();
        // A keyword stored by search before the view existed wins; the arguments are read only
        // when the keyword is blank.
        if (StringUtils.isBlank(keyword)) {
            Bundle args = getArguments();
            if (args != null) {
                keyword = args.getString("keyword");
                hotWordsType = args.getInt("hotWordsType");
                scope = args.getInt("scope");
            }
        }
        webView = (WebView) view.findViewById(R.id.webview);
        scrollLayout = (ScrollableLayout) view.findViewById(R.id.drag_layout);
        // Tells the drag layout the WebView is its scrollable child.
        scrollLayout.getHelper().setCurrentScrollableContainer(webView);
        webClient = new WebSearchPresenter(getContext(), webView, new WebSearchPresenter.UrlHandler() {
            @Override
            public void handleUrl(String url) {
                // Handled URLs open in the read-listen screen with this fragment's log bundle, and
                // WebStats gets -1 along with the keyword and URL.
                BookReadListenActivity.webSearch(getContext(), url, getLogBundle());
                WebStats.reportSearchResultCount(-1, keyword, url);
            }
        });
        webClient.setCallback(new WebSearchPresenter.WebCallback() {
            @Override
            public void onLoadStateChanged(boolean loadStart) {
                if (loadStart) {
                    setStateView(STATE_ERROR);
                } else {
                    setStateView(STATE_CONTENT);
                }
            }
        });
        webView.setWebViewClient(webClient);
        // The state view is set up before doSearch, which sets the state.
        initStateView(view, scrollLayout);
        doSearch();
    }

    private void ensurePresenter() {
        if (searchPresenter == null) {
            searchPresenter = new SearchEnginePresenter();
            searchPresenter.attachView(new SearchEnginePresenter.SearchEngineView() {
                @Override
                public void showOffline() {
                    setStateView(STATE_ERROR);
                }

                @Override
                public void showSearchUrl(String url, SearchEngine engine) {
                    setStateView(STATE_CONTENT);
                    // Switches to the content state, then loads the engine's URL through the
                    // WebView client.
                    webClient.load(url, engine);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchPresenter != null) {
            searchPresenter.detachView();
            searchPresenter = null;
        }
        // After the WebView is destroyed the field is nulled, so a later search only stores its
        // values.
        WebViewUtils.destroy(webView);
        webView = null;
    }

    /**
     * Before the view exists only the values are kept, and onViewCreated then uses them in place
     * of the arguments.
     */
    public void search(String keyword, int hotWordsType, int scope) {
        this.keyword = keyword;
        this.hotWordsType = hotWordsType;
        this.scope = scope;
        if (webView != null) {
            doSearch();
        }
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        doSearch();
    }

    /**
     * Stops any page still loading and resets the drag layout to the top before asking the
     * presenter for the new URL.
     */
    private void doSearch() {
        if (webView != null) {
            webView.stopLoading();
        }
        scrollLayout.scrollTo(0, 0);
        setStateView(STATE_CONTENT);
        searchPresenter.searchWithEngine(keyword, hotWordsType, scope);
    }
}
