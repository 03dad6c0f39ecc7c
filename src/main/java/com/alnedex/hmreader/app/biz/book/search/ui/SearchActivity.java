/*
 * Runs the book search screen: a single-line input above hot keys, history tags, bookshelf
 * matches, suggestions and a result pager, with one group shown at a time through visibility
 * toggles. Each text change hides the results, filters the locally loaded bookshelf by name or
 * author and requests suggestions; when they arrive they are listed, or history and hot keys
 * return if nothing else is showing. Every submit path (enter, the button, a hot key, a history
 * tag, a suggestion) ends in showResults, which shows the pager and sends the text to both result
 * fragments, and the keyword is saved to history. searchType, pendingLogTypes and
 * reactToTextChange are shared across these paths to label statistics and to keep programmatic
 * text changes from restarting the suggestion flow.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.NoScrollListView;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.biz.book.report.SearchStats;
import com.alnedex.hmreader.app.biz.book.search.bean.HistoryAdapter;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.book.search.presenter.SearchHistoryPresenter;
import com.alnedex.hmreader.app.biz.book.search.presenters.HotKeyPresenter;
import com.alnedex.hmreader.app.biz.book.search.presenters.SuggestPresenter;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * setView creates the presenters and fragments that onResume, the text watcher and the submit
 * paths use, several of them without null checks.
 */
public class SearchActivity extends HMBaseActivity {

    XTabLayout resultTabs;

    View tabContainer;

    ViewPager resultPager;

    View pagerOverlay;

    EditText searchInput;

    //搜索按钮
    View searchButton;

    RelativeLayout hotKeyPanel;

    RelativeLayout historyPanel;

    RelativeLayout noResultPanel;

    GridView hotKeyGrid;

    FlowLayout historyFlow;

    NoScrollListView bookshelfList;

    NoScrollListView suggestList;

    String keyword;
    List<HotKeyInfo> hotKeys;

    private TextView totalCountView;
    //所有书籍，搜索书架的数据
    private List<IBook> books;
    //有搜索结果的情况下，当前在显示的fragment
    private BaseSearchFragment currentFragment;
    private SearchBookFragment bookFragment;
    private SearchWebFragment webFragment;
    private SearchPagerAdapter pagerAdapter;
    private BookshelfSearchAdapter bookshelfAdapter;
    /**
     * Outcome of the last bookshelf filter; refreshHistory and showHistoryAndHotKeys read it to
     * keep history hidden while shelf matches are shown.
     */
    private boolean hasBookMatch;
    /**
     * Suggestions currently listed; null until the first response, then rebuilt on each one.
     */
    private List<SuggestInfo> suggestions;
    private SuggestPresenter suggestPresenter;
    private HotKeyPresenter hotKeyPresenter;
    private SearchHistoryPresenter historyPresenter;
    /**
     * Last history list from the presenter; set to null when the user clears history.
     */
    private List<WebSearchHistoryItem> webHistory;

    //搜索行为类型，打点字段
    private int searchType = 0;

    //这个针对TAB的点击，等到showResult返回数据再发送log
    private List<String> pendingLogTypes = new ArrayList<>();

    /**
     * When false, the next afterTextChanged only sets it back to true and returns, so a setText
     * made right after clearing it skips hiding results, shelf filtering and suggestion loading
     * once.
     */
    private boolean reactToTextChange = true;

    public static void start(Context context) {
        start(context, "", null);
    }

    public static void start(Context context, String key) {
        start(context, key, null);
    }

    /**
     * Extras are copied before "key" is written, so the key argument wins over any "key" in
     * extras; the intent targets SearchActivity_.
     */
    public static void start(Context context, String key, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity_.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    /**
     * Order matters: presenters exist before the hot key request, fragments before the initial
     * search, and the listeners are attached before any user input.
     */
    @SuppressLint("CheckResult")
    public void setView() {
        resultTabs.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);

        initPresenters();
        hotKeyPresenter.loadHotKeys();

        //获取书架数据
        BookShelfModules.getInstance().loadBooks(100).subscribe(new Consumer<DTO<List<IBook>>>() {
            @Override
            public void accept(DTO<List<IBook>> dto) throws Exception {
                // Replaces the shelf snapshot; text typed before this arrives is filtered against
                // the previous value.
                books = dto.data;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

        searchInput.setSingleLine(true);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent key) {
                //按回车键也按普通搜索处理
                searchType = 0;
                doSearch();
                // Returning true consumes every editor action, not only the enter key.
                return true;
            }
        });
        searchInput.requestFocus();

        // Must precede the initial doSearch below, since showResults only searches fragments that
        // already exist.
        initFragments();

        resultPager.setOffscreenPageLimit(2);
        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 hides the overlay over the pager; returning to page 0 does not show it
                // again.
                if (position == 0) {
                    currentFragment = bookFragment;
                } else {
                    currentFragment = webFragment;
                    pagerOverlay.setVisibility(View.GONE);
                }

                Editable editable = searchInput.getEditableText();
                if (editable != null) {
                    String keyword = editable.toString();
                    if (position == 0) {
                        // Each tab's search event is reported once per submit: doSearch queues "1"
                        // and "2", and whichever of showResults or selecting that tab comes first
                        // reports and removes it. After a submit, showResults reports "1" at once,
                        // while "2" waits until page 1 is selected.
                        if (pendingLogTypes.contains("1")) {
                            SearchStats.reportKeywordSearch(keyword);
                            pendingLogTypes.remove("1");
                        }
                    } else if (position == 1) {
                        if (pendingLogTypes.contains("2")) {
                            SearchStats.reportHotwordSearch(keyword);
                            pendingLogTypes.remove("2");
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A non-empty keyword present at setup runs a search right away.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchType = 0;
            doSearch();
        }

        SearchStats.reportSearchOpen(getPagePath());

        // The button keeps the current searchType, so it inherits whatever the last path set.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        String searchTips = AppConfigHelper.getConfigInfo().getSearchTips();
        // A blank configured tip falls back to the default string resource.
        String defaultTip = StringUtils.isBlank(searchTips) ? getString(R.string.default_search_tip) : searchTips;
        searchInput.setHint(defaultTip);
    }

    private void initFragments() {
        // Fragments start with the keyword and searchType current at setup; later searches reach
        // them through their search method.
        bookFragment = SearchBookFragment.newInstance(keyword, searchType, 0, null, getLogBundle(), getPagePath());
        webFragment = SearchWebFragment.newInstance(keyword, searchType, 0, getLogBundle(), getPagePath());
        currentFragment = bookFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume so newly saved entries appear; historyPresenter must
        // already exist from setView.
        historyPresenter.loadHistory();
    }

    private void initPresenters() {
        if (this.suggestPresenter == null) {
            this.suggestPresenter = new SuggestPresenter();
            this.suggestPresenter.attachView(new SuggestPresenter.SuggestView() {
                @Override
                public void showSuggestions(List<SuggestInfo> suggestInfos) {
                    if (ListUtils.isNotEmpty(suggestInfos)) {
                        //对suggestInfo的排序
                        Collections.sort(suggestInfos, new Comparator<SuggestInfo>() {
                            @Override
                            public int compare(SuggestInfo o1, SuggestInfo o2) {
                                // Types are parsed with NumberUtils.parseInt and sorted in
                                // descending order, so a suggestion of type 5 comes before one of
                                // type 2.
                                int t1 = NumberUtils.parseInt(o1.type, 0);
                                int t2 = NumberUtils.parseInt(o2.type, 0);
                                return t2 - t1;
                            }
                        });
                    }
                    SearchActivity.this.showSuggestions(suggestInfos);
                }
            });
        }
        if (this.hotKeyPresenter == null) {
            this.hotKeyPresenter = new HotKeyPresenter();
            this.hotKeyPresenter.attachView(new HotKeyPresenter.HotKeyView() {
                @Override
                public void showHotKeys(List<HotKeyInfo> hotKeys) {
                    SearchActivity.this.hotKeys = hotKeys;
                    // Each response replaces the list and rebuilds the grid.
                    SearchActivity.this.showHotKeys(false);
                }
            });
        }
        if (this.historyPresenter == null) {
            this.historyPresenter = new SearchHistoryPresenter();
            this.historyPresenter.attachView(new SearchHistoryPresenter.SearchHistoryView() {
                @Override
                public void showHistory(List<WebSearchHistoryItem> webHistory) {
                    SearchActivity.this.webHistory = webHistory;
                    refreshHistory();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.historyPresenter != null) {
            this.historyPresenter.detachView();
            this.historyPresenter = null;
        }
        if (this.hotKeyPresenter != null) {
            this.hotKeyPresenter.detachView();
            this.hotKeyPresenter = null;
        }
    }

    public void clickClearBtn() {
        // Clearing goes through the text watcher, which hides the results and reruns the shelf
        // filter and suggestion request for the empty text.
        searchInput.setText("");
        showSoftKeyboardDelay(searchInput, 0);
    }

    public void clickClearBack() {
        hideSoftKeyboard();
        finish();
    }

    public void clickClearHistoryKey() {
        // The text is cleared first, then the local list is dropped so refreshHistory hides the
        // panel without waiting for the presenter.
        searchInput.setText("");
        historyPresenter.clearHistory();
        webHistory = null;
        refreshHistory();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!reactToTextChange) {
                reactToTextChange = true;
                return;
            }
            // searchType labels statistics: 0 typed or entered, 1 operated hot key, 4 default hot
            // key, 2 history, 3 history operated word, 5 history hot word; any edit resets it to
            // typed.
            searchType = 0;
            hideTab();
            String keyword = searchInput.getText().toString();
            filterBookshelf(keyword);
            //suggest
            suggestPresenter.loadSuggestions(keyword);
        }
    };

    public void doSearch() {
        String s = searchInput.getText().toString().trim();
        // Local tab type, "1" for the book page and "2" when page 1 is current at submit time; it
        // shadows the field, which is passed separately.
        String searchType = "1";
        if (resultPager != null && (resultPager.getCurrentItem() == 1)) {
            searchType = "2";
        }
        //记录tab和搜索方式的log
        SearchStats.reportSearchTabClick(getPagePath(), s, String.valueOf(this.searchType), searchType);
        // The tab click is reported before this check, so blank submits are recorded too before
        // the toast stops them.
        if (StringUtils.isBlank(s)) {
            showToast(getString(R.string.search_null_alert));
            return;
        }
        //这里是用户选择tab操作打的点，可以打点
        if (!pendingLogTypes.contains("1"))
            pendingLogTypes.add("1");
        // Queue both tab events for this search; showResults and onPageSelected drain them.
        if (!pendingLogTypes.contains("2"))
            pendingLogTypes.add("2");

        // Every submit returns to the book page first.
        resultPager.setCurrentItem(0);
        currentFragment = bookFragment;
        boolean newKeyword = !TextUtils.equals(keyword, s);
        if (newKeyword && StringUtils.isUrl(s)) {
        }
        //关键字长度不超过40个字符
        if (s.length() > 40) {
            // Only the keyword saved to history is cut to 40 characters; showResults reads the
            // text from the input again.
            s = s.substring(0, 40);
            Logging.d("SearchActivity", "搜索关键字长度大于40，截断：" + s);
        }
        // Moving focus to the button takes it off the input before the keyboard is hidden.
        searchButton.requestFocus();
        hideSoftKeyboard();
        showResults();

        saveKeyword(s);
    }

    private void saveKeyword(String keyword) {
        historyPresenter.addKeyword(keyword);
    }

    private void showHotKeys(boolean visible) {
        if (ListUtils.isEmpty(hotKeys)) {
            hotKeyPanel.setVisibility(View.GONE);
        } else {
            hotKeyPanel.setVisibility(View.VISIBLE);
            HotKeyAdapter adapter = new HotKeyAdapter(SearchActivity.this, hotKeys);
            hotKeyGrid.setAdapter(adapter);
            hotKeyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    HotKeyInfo info = ListUtils.getItem(hotKeys, position);
                    String keyword = info.getName();
                    // Skips the text watcher for this setText, so the suggestion list is not
                    // reloaded over the results. searchType is set afterwards.
                    reactToTextChange = false;
                    searchInput.setText(keyword);
                    //是运营位（配置）的热词，标记类型，标记为操作搜索
                    if (info != null && info.isOperate()) {
                        searchType = 1;
                    } else {//默认搜索的词
                        searchType = 4;
                    }
                    // The hot-key submit is reported with the type just chosen, and doSearch then
                    // reports the tab click with the same type.
                    SearchStats.reportSearchSubmit(getPagePath(), keyword, String.valueOf(searchType));
                    doSearch();
                }
            });
        }
    }

    private void refreshHistory() {
        // Tags are capped at two rows and cleared before any check, so an empty history leaves no
        // old tags behind.
        historyFlow.setMaxLines(2);
        historyFlow.clear();
        if (ListUtils.isEmpty(webHistory)) {
            historyPanel.setVisibility(View.GONE);
        } else {
            // The panel shows only when the pager is hidden and neither visible shelf matches nor
            // visible non-empty suggestions take the space; tags are bound either way so a later
            // reveal has them.
            if (!ViewUtils.isVisible(resultPager) && !(ViewUtils.isVisible(bookshelfList) && hasBookMatch) && !(ViewUtils.isVisible(suggestList) && ListUtils.isNotEmpty(suggestions))) {
                historyPanel.setVisibility(View.VISIBLE);
            } else {
                historyPanel.setVisibility(View.GONE);
            }
            HistoryAdapter adapter = new HistoryAdapter(webHistory);
            historyFlow.setAdapter(adapter);
            historyFlow.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(FlowLayout parent, String value, int position) {
                    // Like hot-key clicks, the text watcher is skipped for this setText, and the
                    // type is decided after it.
                    reactToTextChange = false;
                    searchInput.setText(value);
                    //点击历史记录的词的行为类型分3类，历史搜索，历史运营词，历史热词
                    boolean match = false;
                    // Names are compared exactly; if several hot keys share the name, the last one
                    // decides the type.
                    if (hotKeys != null) {
                        for (HotKeyInfo key : hotKeys) {
                            if (value.equals(key.getName())) {
                                //运营热词，打点“历史运营搜索”
                                if ("0".equals(key.getSource())) {
                                    searchType = 3;
                                } else {//默认热词，打点“历史热词搜索”
                                    searchType = 5;
                                }
                                match = true;
                            }
                        }
                    }
                    //不是热词，那就是“历史搜索”了
                    if (!match) {
                        searchType = 2;
                    }
                    //记录点击搜索历史
                    SearchStats.reportSearchResultShow(getPagePath(), value.trim(), String.valueOf(searchType));
                    doSearch();
                }
            });
        }
    }

    private void showShelfMatches(List<IBook> shelfBooks) {
        final String countText = getString(R.string.search_bookshelf_match_count, ListUtils.size(shelfBooks));
        bookshelfAdapter = new BookshelfSearchAdapter(SearchActivity.this, shelfBooks, searchInput.getText().toString());
        // The list starts with fixed count 1; the footer toggles it between 1 and 0.
        bookshelfAdapter.setFixedCount(1);
        bookshelfList.setAdapter(bookshelfAdapter);

        int count = ListUtils.size(shelfBooks);
        // A footer appears only for two or more matches; it is added once and reused, and is
        // hidden rather than removed when a later filter finds one match.
        if (count > 1) {
            if (bookshelfList.getFooterViewsCount() == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.foot_view, bookshelfList, false);
                bookshelfList.addFooterView(view);
                totalCountView = (TextView) view.findViewById(R.id.total_size);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bookshelfAdapter != null) {
                            // Reads the bookshelfAdapter field at click time, so it acts on the
                            // adapter from the latest filter.
                            if (bookshelfAdapter.getFixedCount() == 0) {
                                bookshelfAdapter.setFixedCount(1);
                                totalCountView.setText(countText);
                            } else {
                                totalCountView.setText(R.string.search_up);
                                bookshelfAdapter.setFixedCount(0);
                            }
                            bookshelfAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            if (totalCountView != null) {
                totalCountView.setVisibility(View.VISIBLE);
                totalCountView.setText(countText);
            }
        } else {
            if (totalCountView != null) {
                totalCountView.setVisibility(View.GONE);
            }
        }
    }

    private void filterBookshelf(final String keyword) {
        List<IBook> shelfBooks = ListUtils.filter(books, new ListUtils.Check<IBook>() {
            @Override
            public boolean check(IBook book, int position) {
                // Matching is a case-sensitive substring test on name, then author; a blank
                // keyword matches nothing, so clearing the input clears shelf matches.
                if (StringUtils.isBlank(keyword)) {
                    return false;
                }
                String bookName = book.getName();
                if (bookName != null && bookName.contains(keyword)) {
                    return true;
                }
                String bookAuthor = book.getAuthor();
                if (bookAuthor != null && bookAuthor.contains(keyword)) {
                    return true;
                }
                return false;
            }
        });

        // Shelf matches take over the area, hiding hot keys and history while noResultPanel is
        // shown.
        if (ListUtils.isNotEmpty(shelfBooks)) {
            hasBookMatch = true;
            hotKeyPanel.setVisibility(View.GONE);
            historyPanel.setVisibility(View.GONE);
            noResultPanel.setVisibility(View.VISIBLE);
            showShelfMatches(shelfBooks);
        } else {
            hasBookMatch = false;
            noResultPanel.setVisibility(View.GONE);
        }
    }

    private void showSuggestions(List<SuggestInfo> suggestInfos) {
        suggestions = new ArrayList<>();
        String keyword = searchInput.getText().toString().trim();
        // Suggestions are kept only while the trimmed input is non-empty, so a response arriving
        // after the input was cleared lists nothing.
        if (ListUtils.isNotEmpty(suggestInfos) && !"".equals(keyword)) {
            suggestions.addAll(suggestInfos);
        }
        if (suggestions.size() > 0) {
            hotKeyPanel.setVisibility(View.GONE);
            historyPanel.setVisibility(View.GONE);
            suggestList.setVisibility(View.VISIBLE);
            SuggestAdapter adapter = new SuggestAdapter(this, suggestions, keyword);
            adapter.setOnSuggestClickListener(new SuggestAdapter.OnSuggestClickListener() {
                @Override
                public void onSuggestClick(SuggestInfo suggest, int position) {
                    // Searches like doSearch, queueing both tab events and returning to the book
                    // page, but without the blank toast, the tab-click report or the truncation,
                    // and with searchType as last set.
                    if (suggest != null && !StringUtils.isBlank(suggest.keyword)) {
                        String keyword = suggest.keyword;
                        if (!TextUtils.isEmpty(keyword)) {
                            if (!pendingLogTypes.contains("1"))
                                pendingLogTypes.add("1");
                            if (!pendingLogTypes.contains("2"))
                                pendingLogTypes.add("2");

                            resultPager.setCurrentItem(0);
                            currentFragment = bookFragment;
                            // Skips the watcher for this setText so it does not hide the results
                            // about to be shown.
                            reactToTextChange = false;
                            searchInput.setText(keyword);
                            showResults();

                            saveKeyword(keyword);
                            hideSoftKeyboard();
                        }
                    }
                }
            });
            suggestList.setAdapter(adapter);
        } else {
            suggestList.setVisibility(View.GONE);
            showHistoryAndHotKeys();
        }
    }

    private void showHistoryAndHotKeys() {
        // Requires no suggestions, no shelf match and a hidden pager; refreshHistory then repeats
        // its own visibility check.
        if (ListUtils.isEmpty(suggestions) && !hasBookMatch && !ViewUtils.isVisible(resultPager)) {
            refreshHistory();
            showHotKeys(false);
        }
    }

    private void showResults() {
        prepareSearch();
        hotKeyPanel.setVisibility(View.GONE);
        historyPanel.setVisibility(View.GONE);
        noResultPanel.setVisibility(View.GONE);
        suggestList.setVisibility(View.GONE);

        showPager();

        final String keyword = searchInput.getText().toString();
        // The pager adapter and tab binding are created on the first search and reused after.
        if (pagerAdapter == null) {
            pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
            resultPager.setAdapter(pagerAdapter);
            resultTabs.setupWithViewPager(resultPager);
        }
        if (pendingLogTypes.contains("1")) {
            SearchStats.reportKeywordSearch(keyword);
            pendingLogTypes.remove("1");
        }

        // Both fragments receive the untrimmed input text and the current searchType; the null
        // checks cover a call before initFragments.
        if (bookFragment != null) {
            bookFragment.search(keyword, searchType, 0);
        }
        if (webFragment != null) {
            webFragment.search(keyword, searchType, 0);
        }
    }

    private void prepareSearch() {

    }

    /**
     * Serves the fragments held by the activity instead of creating new ones, so the pager shows
     * the same instances that showResults searches.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseSearchFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = bookFragment;
                    break;
                case 1:
                    fragment = webFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // With one page the pager only requests position 0, while showResults still sends each
            // search to the web fragment too.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.search_result_tab_name_book);
                    break;
                case 1:
                    title = getString(R.string.search_result_tab_name_web);
                    break;
            }
            return title;
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_BOOK_SEARCH";
    }

    /**
     * Called on every text change, so results from the previous search are hidden while typing.
     */
    public void hideTab() {
        resultTabs.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
        resultPager.setVisibility(View.GONE);
        pagerOverlay.setVisibility(View.GONE);
    }

    private void showPager() {
        resultPager.setVisibility(View.VISIBLE);
    }

    public String getStatisticsPageName2() {
        return getString(R.string.search);
    }
}
