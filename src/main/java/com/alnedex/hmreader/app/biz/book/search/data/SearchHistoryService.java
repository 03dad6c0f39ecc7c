/*
 * Gives the search screen its keyword history. It reads every saved record from
 * SearchHistoryRepository, wraps each one in a WebSearchHistoryItem and sorts them newest first on
 * the io scheduler. The result is delivered on the main thread. Adding, removing and clearing
 * entries go to the same repository, and each of those is started by subscribing with consumers
 * that do nothing, so callers get no result or error back.
 */
package com.alnedex.hmreader.app.biz.book.search.data;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.book.search.data.repository.SearchHistoryRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchHistoryService {

    /**
     * The repository query runs on its single scheduler, the mapping runs on io, and the list
     * arrives on the main thread. Every emission has code 0. An empty or null history yields a DTO
     * whose data is left unset rather than an empty list.
     */
    public Observable<DTO<List<WebSearchHistoryItem>>> loadHistory() {
        return SearchHistoryRepository.getInstance().observeAllHistory()
                .observeOn(Schedulers.io())
                .flatMap(new Function<DTO<List<WebSearchHistory>>, ObservableSource<DTO<List<WebSearchHistoryItem>>>>() {
                    @Override
                    public ObservableSource<DTO<List<WebSearchHistoryItem>>> apply(DTO<List<WebSearchHistory>> historyDto) throws Exception {
                        DTO<List<WebSearchHistoryItem>> dto = new DTO<>(0);

                        Observable<DTO<List<WebSearchHistoryItem>>> observable;

                        if (ListUtils.isEmpty(historyDto.data)) {
                            observable = Observable.just(dto);
                        } else {
                            List<WebSearchHistoryItem> items = new ArrayList<>(historyDto.data.size());
                            for (WebSearchHistory history : historyDto.data) {
                                WebSearchHistoryItem item = new WebSearchHistoryItem();
                                item.mSearchHistory = history;
                                item.isLink();
                                items.add(item);
                            }
                            dto.data = items;
                            // Sorting after the assignment to dto.data still orders what
                            // subscribers see, because dto.data and items are the same list
                            // object.
                            Collections.sort(items, new HistoryTimeComparator());
                            observable = Observable.just(dto);
                        }

                        return observable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void clearHistory() {
        // The repository returns a cold Observable, so nothing is deleted until this subscribe
        // call runs.
        SearchHistoryRepository.getInstance().clearAll().subscribe(RxUtils.doNothong(), RxUtils.doNothong());
    }

    public void addHistory(String keyword) {
        if (!StringUtils.isEmpty(keyword)) {
            SearchHistoryRepository.getInstance().saveKeyword(keyword)
                    .subscribe(RxUtils.doNothong(), RxUtils.doNothong());
        }
    }

    public void removeHistory(WebSearchHistory history) {
        SearchHistoryRepository.getInstance().delete(history).subscribe(RxUtils.doNothong(), RxUtils.doNothong());
    }


    // 按搜索时间倒序排列
    private static final class HistoryTimeComparator
                            implements Comparator<WebSearchHistoryItem> {

        @Override
        public int compare(WebSearchHistoryItem o1, WebSearchHistoryItem o2) {
            return compareByTime(o1, o2);
        }

        /**
         * Passing the arguments in reverse order sorts newest first. For example, times 100 and
         * 200 compare as 200 against 100 and give a positive result, so the record with time 200
         * comes first. Both time values must be non-null, or unboxing throws a
         * NullPointerException.
         */
        public int compareByTime(WebSearchHistoryItem before, WebSearchHistoryItem after) {
            Long beforeTime = before.mSearchHistory.time;
            Long afterTime = after.mSearchHistory.time;
            return afterTime.compareTo(beforeTime);
        }

    }


}
