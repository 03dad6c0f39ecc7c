/*
 * Searches every text segment of a SearchSource for a keyword, emits all hits as one SearchResults
 * and then completes. The whole scan runs inside subscribeActual, on the subscribing thread.
 * Disposing the GrepDisposable sets the shared cancelled flag, which stops the loops and
 * suppresses emission. Each hit becomes a Range shifted by its segment's offset and is collected
 * per row in a Match.
 */
package com.alnedex.hmreader.search;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class GrepObservable extends Observable<SearchResults> {

    /**
     * 取消标志
     */
    private volatile boolean cancelled = false;

    /**
     * 搜索数据源
     */
    private final SearchSource source;

    /**
     * 搜索关键字
     */
    private final String keyword;

    public GrepObservable(SearchSource source, String keyword) {
        this.source = source;
        this.keyword = keyword;
    }

    @Override
    protected void subscribeActual(Observer<? super SearchResults> observer) {
        // Reset for each subscription so that a previously disposed instance can search again.
        this.cancelled = false;
        GrepDisposable disposable = new GrepDisposable();
        // Handed over before scanning starts so the observer can dispose in the middle of a
        // search.
        observer.onSubscribe(disposable);
        SearchResults results = new SearchResults(source);
        // A null source or a blank keyword skips the scan, and an empty SearchResults is still
        // emitted.
        int textCount = source != null ? source.getTextCount() : 0;
        if (textCount > 0 && StringUtils.isNotBlank(keyword)) {
            int keywordLength = keyword.length();
            for (int row = 0; row < textCount && !cancelled; row++) {
                TextSegment segment = source.getGrepContent(row);
                String text = segment.text;
                if (StringUtils.isBlank(text)) {
                    continue;
                }
                int index = text.indexOf(keyword);
                Match match = new Match(row, text, segment.offset, keyword);
                // Finds non-overlapping hits, because each next search starts at the end of the
                // previous one. Example: offset 100, text "abab" and keyword "ab" give ranges
                // 100–102 and 102–104; in "aaa", the keyword "aa" matches only once.
                while (!cancelled && index >= 0) {
                    int start = segment.offset + index;
                    Range range = new Range(start, start + keywordLength);
                    match.addRange(range);
                    index = text.indexOf(keyword, index + keywordLength);
                }
                // Rows without hits are left out, since ranges stays null until addRange is first
                // called.
                if (ListUtils.isNotEmpty(match.ranges)) {
                    results.addMatch(match);
                }
            }
        }
        // A disposed subscription receives neither onNext nor onComplete.
        if (!cancelled) {
            observer.onNext(results);
            observer.onComplete();
        }
    }

    private class GrepDisposable implements Disposable {

        @Override
        public void dispose() {
            cancelled = true;
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }
    }
}
