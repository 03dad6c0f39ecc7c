/*
 * Mediates between a SearchHistoryService and a view that lists past search keywords. Adding a
 * keyword stores it and reloads the list. Clearing and deleting only change the store, so the view
 * refreshes only on a later loadHistory.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.book.search.data.SearchHistoryService;

import java.util.List;

public class SearchHistoryPresenter extends BasePresenter<SearchHistoryPresenter.SearchHistoryView> {

    private SearchHistoryService historyService;

    public SearchHistoryPresenter() {
        this(new SearchHistoryService());
    }

    /**
     * This constructor lets another service be supplied in place of the default one.
     */
    public SearchHistoryPresenter(SearchHistoryService searchHistoryService) {
        this.historyService = searchHistoryService;
    }

    public void addKeyword(String keyword) {
        historyService.addHistory(keyword);
        loadHistory();
    }

    public void clearHistory() {
        historyService.clearHistory();
    }

    public void deleteHistory(WebSearchHistory searchHistory) {
        if(null != searchHistory) {
            historyService.removeHistory(searchHistory);
        }
    }

    public void loadHistory() {
        historyService.loadHistory().subscribe(dto -> {
            onHistoryLoaded(dto);
        }, throwable -> onHistoryError(throwable));
    }

    private void onHistoryError(Throwable throwable) {
        SearchHistoryView historyView = getView();
        if (null != historyView) {
            // A load failure is shown as a null list.
            historyView.showHistory(null);
        }
    }

    private void onHistoryLoaded(DTO<List<WebSearchHistoryItem>> dto) {
        SearchHistoryView historyView = getView();
        if (null != historyView) {
            // At most 20 entries reach the view. For example, 35 stored items become the first 20
            // through a subList view of the same list.
            if(ListUtils.size(dto.data) > 20) {
                dto.data = dto.data.subList(0, 20);
            }
            historyView.showHistory(dto.data);
        }
    }

    public interface SearchHistoryView {
        void showHistory(List<WebSearchHistoryItem> result);
    }

}
