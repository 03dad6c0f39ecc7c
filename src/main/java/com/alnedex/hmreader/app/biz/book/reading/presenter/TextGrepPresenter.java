/*
 * Searches a book chapter by chapter for a keyword and caches what it finds: match ranges per
 * chapter, result items, display abstracts, and the span of chapters already searched. A search or
 * chapter load builds an Rx chain. Each step loads and greps one chapter on an IO thread and
 * appends the hits to accumulator lists. Back on the main thread, the chain steps to the
 * neighbouring chapter until 50 abstracts are collected or no chapter is left, then merges the
 * batch into the cache under the object lock. Match navigation looks in the cache first and
 * fetches further chapters only when the cache runs out. A generation counter, bumped on every
 * cancel, makes callbacks from an older chain drop their work, and subclasses must call initModel
 * before any fetch.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.iflytek.epub.bean.IntTriple;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.bean.HMTextGrepResultAndAbstractPair;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepAbstractItem;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepResultItem;
import com.alnedex.hmreader.app.biz.book.reading.grep.GrepAbstractHelper;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter.Callback;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter.CallbackStack;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter.CatalogSource;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter.ExtendedCallback;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.search.GrepObservable;
import com.alnedex.hmreader.search.Match;
import com.alnedex.hmreader.search.SearchResults;
import com.alnedex.hmreader.search.SearchSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供命中内容缓存的presenter
 */

public abstract class TextGrepPresenter extends BasePresenter {
    private static final String TAG = "TextGrepPresenter";
    /**
     * Abstract count at which a chain stops stepping. It is compared with the chain's cumulative
     * abstract list, so a chain can overshoot: 20 abstracts from one chapter plus 35 from the next
     * gives 55, and the chain stops there.
     */
    private static final int MAX_ITEM_SIZE = 50;
    protected final IBook book;
    /**
     * Bumped by cancelPending. Each chain captures the value when it starts and ignores its own
     * results once the two differ.
     */
    private int generation = 0;
    /**
     * Half-open span [start, end) of chapter indices already searched for the current keyword;
     * read and written under this object's lock.
     */
    protected Range range = new Range();
    /**
     * Forward batches are appended and backward batches prepended, so backward navigation can scan
     * this list from the end.
     */
    private ArrayList<TextGrepResultItem> resultItems = new ArrayList<>();
    /**
     * mergeResults replaces this map with a new object rather than editing it, which is why
     * readers copy the reference into a local first.
     */
    private SparseArray<ArrayList<Range>> matchRanges = new SparseArray<>();
    private ArrayList<TextGrepAbstractItem> abstractItems = new ArrayList<>();
    private String keyword;
    /**
     * Subscription of the latest chain step, disposed by cancelPending.
     */
    private Disposable disposable;
    private CatalogSource model;
    /**
     * Installed as the base presenter's view in the constructor; attach and detach calls then
     * change the stack's contents, not that registration.
     */
    private CallbackStack viewHolder;

    /**
     * Overridden so that attaching a view pushes it onto the callback stack instead of replacing
     * the registered stack.
     */
    @Override
    public BasePresenter attachView(Object view) {
        return attachTextGrepView((Callback) view);
    }

    public TextGrepPresenter(IBook book, int chapterIndex) {
        this.book = book;
        // The searched span starts as the single chapter [chapterIndex, chapterIndex + 1).
        range.setStart(chapterIndex).setEnd(chapterIndex + 1);
        viewHolder = new CallbackStack();
        // Calls the base implementation directly, because the override would push the stack onto
        // itself instead of registering it.
        super.attachView(viewHolder);
    }

    public List<TextGrepAbstractItem> getAbstractItems() {
        // Returns a copy taken under the lock, so callers can iterate while commitResults merges
        // new batches.
        synchronized (this) {
            return new ArrayList<>(abstractItems);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public ArrayList<Range> getMatchRanges(int chapterIndex) {
        // Reads the field once because mergeResults swaps in a new map. Returns null when the
        // chapter has no cached ranges.
        SparseArray<ArrayList<Range>> ranges = this.matchRanges;
        return ranges == null ? null : ranges.get(chapterIndex);
    }

    /**
     * Disposes the running step and bumps the generation, so even continuations already posted to
     * the UI thread see a stale generation and do nothing.
     */
    public void cancelPending() {
        RxUtils.dispose(disposable);
        disposable = null;
        generation++;
    }

    /**
     * Returns the view only when it supports match navigation; for a plain Callback this is null
     * and navigation results are dropped.
     */
    private ExtendedCallback getNavigateView() {
        Callback view = (Callback) getView();
        if (view != null) {
            return view instanceof ExtendedCallback ? (ExtendedCallback) view : null;
        }
        return null;
    }

    /**
     * The first argument is used as the chapter index and the second as the offset within it. A
     * cached match after that point goes to onProgress. Otherwise the search continues from the
     * next chapter, and with no next chapter the view gets onStateChanged(true).
     */
    public void moveToNextMatch(int start, int end) {
        IntTriple matchRange = findMatchRange(start, end, true, false);
        if (matchRange != null) {
            ExtendedCallback navigateView = getNavigateView();
            if (navigateView != null) {
                navigateView.onProgress(true, matchRange);
            }
        } else if (hasNextChapter(start)) {
            // Cancels any running chain so that only this navigation fetch reports back.
            cancelPending();
            Logging.d(TAG, "正在查找章节：" + start);
            loadChapter(start + 1, true);
        } else {
            ExtendedCallback navigateView = getNavigateView();
            if (navigateView != null) {
                navigateView.onStateChanged(true);
            }
        }
    }

    /**
     * Mirror of moveToNextMatch: it looks for a cached match before the offset, else fetches
     * backwards from the previous chapter, else reports onStateChanged(false).
     */
    public void moveToPreviousMatch(int start, int end) {
        IntTriple matchRange = findMatchRange(start, end, false, false);
        if (matchRange != null) {
            ExtendedCallback navigateView = getNavigateView();
            if (navigateView != null) {
                navigateView.onProgress(false, matchRange);
            }
        } else if (hasPreviousChapter(start)) {
            cancelPending();
            loadChapter(start - 1, false);
        } else {
            ExtendedCallback navigateView = getNavigateView();
            if (navigateView != null) {
                navigateView.onStateChanged(false);
            }
        }
    }

    /**
     * Searches only the cache. Forward takes the first range in list order that starts past
     * offset. Backward takes the range with the largest start below offset. Example: ranges
     * starting at 10, 40 and 90 with offset 40 give 90 forward and 10 backward. With single false,
     * an empty result falls through to other chapters' items.
     */
    private IntTriple findMatchRange(int chapterIndex, int offset, boolean forward, boolean single) {
        long startTime = System.currentTimeMillis();
        try {
            List<Range> sameChapterMatches = matchRanges.get(chapterIndex);
            boolean noMatchInChapter = ListUtils.isEmpty(sameChapterMatches);
            // With single set, only the given chapter counts, so a chapter without ranges ends the
            // search at once.
            if (noMatchInChapter && single) {
                return null;
            }
            Range result = null;
            if (forward) {
                if (!noMatchInChapter) {
                    for (Range range : sameChapterMatches) {
                        if (range.start > offset) {
                            if (result == null) {
                                result = range;
                                break;
                            } else {
                                if (range.start < result.start) {
                                    result = range;
                                }
                            }
                        }
                    }
                }
                if (result == null) {
                    //本章无匹配区间或者已经是最后一个，向后查找
                    if (!single) {
                        for (TextGrepResultItem item : resultItems) {
                            //先找到比当前页命中结果更后面的索引项
                            if (item.mChapterIndex > chapterIndex && ListUtils.isNotEmpty(item.mMatchRanges)) {
                                result = item.mMatchRanges.get(0);
                                // Rebinds chapterIndex so the triple built below names the chapter
                                // the match came from, which is the first item in list order with
                                // a higher chapter and non-empty ranges.
                                chapterIndex = item.mChapterIndex;
                                break;
                            }
                        }
                    }
                }
            } else {
                if (!noMatchInChapter) {
                    for (Range range : sameChapterMatches) {
                        if (range.start < offset) {
                            if (result == null) {
                                result = range;
                            } else {
                                if (range.start > result.start) {
                                    result = range;
                                }
                            }
                        }
                    }
                }
                if (result == null) {
                    //本章无匹配区间或已到第一个，向前查找
                    if (!single) {
                        // Walks from the end, so the last item in list order below the current
                        // chapter wins and its last range is taken.
                        for (int i = resultItems.size() - 1; i >= 0; i--) {
                            TextGrepResultItem item = resultItems.get(i);
                            //先找到比当前页命中结果更前面的索引项
                            if (item.mChapterIndex < chapterIndex && ListUtils.isNotEmpty(item.mMatchRanges)) {
                                result = ListUtils.getLastItem(item.mMatchRanges);
                                chapterIndex = item.mChapterIndex;
                                break;
                            }
                        }
                    }
                }
            }
            if (result == null) {
                return null;
            }
            // Triple of chapter index, range start and range end.
            return new IntTriple(chapterIndex, result.start, result.end);
        } finally {
            Logging.d(TAG, "getMatchRange: 耗时：" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Subclasses call this once their own fields are set, since createModel may read them.
     * requestPage dereferences the model, so this must run before any search.
     */
    protected void initModel() {
        model = createModel();
    }

    public IBook getBook() {
        return book;
    }

    public boolean isSameBook(IBook book) {
        // Compares book IDs with TextUtils.equals, so two null IDs count as equal; the argument
        // itself must not be null.
        return TextUtils.equals(book.getBookId(), this.book.getBookId());
    }

    /**
     * The fetch methods pass an index one below the chapter index they work with.
     */
    protected Observable<DTO<SearchSource>> requestPage(ICatalogItem catalogItem, int chapterIndex) {
        return model.loadCatalog(catalogItem, chapterIndex);
    }

    /**
     * Copy taken under the lock, so the caller sees a start and end from the same moment.
     */
    private Range getRangeSnapshot() {
        synchronized (this) {
            return new Range(range);
        }
    }

    /**
     * Clears every cache and shrinks the span to its start chapter alone.
     */
    public void reset() {
        cancelPending();
        synchronized (this) {
            resultItems.clear();
            matchRanges.clear();
            abstractItems.clear();
            range.setEnd(range.start + 1);
        }
    }

    /**
     * Like reset, but moves the span to chapterIndex. For 0 or a negative index the old span is
     * kept unchanged, end included.
     */
    public void resetAt(int chapterIndex) {
        cancelPending();
        synchronized (this) {
            resultItems.clear();
            matchRanges.clear();
            abstractItems.clear();
            //只在chapterIndex有意义时才更新
            if (chapterIndex > 0) {
                range.setStart(chapterIndex).setEnd(chapterIndex + 1);
            }
        }
    }

    public void search(String keyword) {
        // A changed keyword (compared null-safely) drops every cached result before it is stored;
        // the same keyword keeps them.
        if (!TextUtils.equals(keyword, this.keyword)) {
            //关键字有变，重置数据
            reset();
            this.keyword = keyword;
        }
        // With cached results the view gets event 0 at once, without fetching again.
        if (ListUtils.isNotEmpty(resultItems)) {
            Callback view = (Callback) getView();
            if (view != null) {
                view.onEvent(0, this.keyword, true);
            }
        } else {
            cancelPending();
            // Otherwise starts a forward chain at the span's first chapter, reported as event 0.
            loadRange(0, getRangeSnapshot().start, true);
        }
    }

    /**
     * Starts a navigation chain with fresh accumulators under the current generation; it ends in
     * onProgress or onStateChanged.
     */
    private void loadChapter(int start, boolean forward) {
        fetchResults(new ArrayList<TextGrepResultItem>(), new ArrayList<TextGrepAbstractItem>(), start, forward, this.generation);
    }

    /**
     * One step of a navigation chain. It fetches and greps chapterIndex off the main thread and
     * appends to the shared accumulators. Then, on the main thread, it either posts the next step
     * or commits the batch. Each step replaces disposable, so cancelPending reaches the latest
     * one.
     */
    private void fetchResults(final List<TextGrepResultItem> results,
                              final List<TextGrepAbstractItem> abstracts, final int chapterIndex,
                              final boolean forward, final int gen) {
        // A cancel since the chain started makes this step do nothing, including a step arriving
        // from a posted continuation.
        if (gen != this.generation) {
            return;
        }
        final Observable<DTO<HMTextGrepResultAndAbstractPair>> source;
        source = chainPageFetch(chapterIndex, requestPage(getCatalogItem(chapterIndex), chapterIndex - 1), results, abstracts, forward);
        disposable = source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<HMTextGrepResultAndAbstractPair>>() {
                    @Override
                    public void accept(DTO<HMTextGrepResultAndAbstractPair> pairDTO) throws Exception {
                        ExtendedCallback navigateView = getNavigateView();
                        // Drops the result when the view cannot navigate or the chain was
                        // cancelled meanwhile.
                        if (navigateView == null || gen != generation) {
                            return;
                        }
                        if (!pairDTO.success()) {
                            navigateView.onComplete();
                        } else {
                            final boolean nextChapterAvailable = forward ? hasNextChapter(chapterIndex) : hasPreviousChapter(chapterIndex);
                            // data.second is the chain's cumulative abstract list, so the check
                            // counts every chapter fetched so far; chapters without matches also
                            // continue the chain.
                            if (ListUtils.size(pairDTO.data.second) < MAX_ITEM_SIZE && nextChapterAvailable) {
                                final int nextChapter = forward ? (chapterIndex + 1) : (chapterIndex - 1);
                                // The next step runs as a separate UI-thread task with the same
                                // accumulators and generation.
                                Dispatch.getInstance().postByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchResults(results, abstracts, nextChapter, forward, gen);
                                    }
                                });
                            } else if (commitResults(pairDTO.data, forward, chapterIndex)) {
                                // A successful commit means the batch holds at least one item.
                                // Forward shows the batch's first match, backward its last.
                                TextGrepResultItem currentItem;
                                Range currentRange;
                                if (forward) {
                                    currentItem = pairDTO.data.first.get(0);
                                    currentRange = currentItem.mMatchRanges.get(0);
                                } else {
                                    currentItem = ListUtils.getLastItem(pairDTO.data.first);
                                    currentRange = ListUtils.getLastItem(currentItem.mMatchRanges);
                                }
                                IntTriple triple = new IntTriple(currentItem.mChapterIndex, currentRange.start, currentRange.end);
                                navigateView.onProgress(forward, triple);
                            } else {
                                // Nothing was found up to the last reachable chapter, so the view
                                // learns navigation ended in this direction.
                                navigateView.onStateChanged(forward);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On an error the view gets onComplete, even when it cannot navigate.
                        Callback callback = (Callback) getView();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * Starts a listing chain whose end is reported as onEvent with this event code: 0 from search,
     * 1 from loadPreviousChapter, 2 from loadNextChapter.
     */
    private void loadRange(final int event, final int chapterIndex, final boolean forward) {
        fetchResultsAt(new ArrayList<TextGrepResultItem>(), new ArrayList<TextGrepAbstractItem>(), event, chapterIndex, forward, this.generation);
    }

    /**
     * Steps through chapters like fetchResults, but reports to any Callback and ends with
     * onEvent(event, keyword, committed) instead of moving to a match.
     */
    private void fetchResultsAt(final List<TextGrepResultItem> results,
                                final List<TextGrepAbstractItem> abstracts, final int event,
                                final int chapterIndex, final boolean forward, final int gen) {
        if (gen != this.generation) {
            return;
        }
        final Observable<DTO<HMTextGrepResultAndAbstractPair>> source;
        int index = chapterIndex - 1;
        source = chainPageFetch(chapterIndex, requestPage(getCatalogItem(chapterIndex), index), results, abstracts, forward);
        disposable = source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<HMTextGrepResultAndAbstractPair>>() {
                    @Override
                    public void accept(DTO<HMTextGrepResultAndAbstractPair> pairDTO) throws Exception {
                        Callback callback = (Callback) getView();
                        if (callback == null || gen != generation) {
                            return;
                        }
                        if (!pairDTO.success()) {
                            callback.onComplete();
                        } else {
                            final boolean nextChapterAvailable = forward ? hasNextChapter(chapterIndex) : hasPreviousChapter(chapterIndex);
                            if (ListUtils.size(pairDTO.data.second) < MAX_ITEM_SIZE && nextChapterAvailable) {
                                final int nextChapter = forward ? (chapterIndex + 1) : (chapterIndex - 1);
                                Dispatch.getInstance().postByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchResultsAt(results, abstracts, event, nextChapter, forward, gen);
                                    }
                                });
                            } else {
                                boolean result = commitResults(pairDTO.data, forward, chapterIndex);
                                // result is false when the whole chain found nothing, yet the span
                                // has still been widened over the searched chapters.
                                callback.onEvent(event, keyword, result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors go to ExceptionHandler, and the view is told the load completed.
                        ExceptionHandler.handle(throwable);
                        Callback callback = (Callback) getView();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    public void loadNextChapter() {
        cancelPending();
        int currentChapter;
        synchronized (this) {
            // range.end is the first unsearched chapter after the span.
            currentChapter = range.end;
        }
        loadRange(2, currentChapter, true);
    }

    public void loadPreviousChapter() {
        cancelPending();
        int currentChapter;
        synchronized (this) {
            // The chapter just before the span, searched backwards.
            currentChapter = range.start - 1;
        }
        loadRange(1, currentChapter, false);
    }

    //是否有后一个匹配内容
    public boolean hasNextMatch() {
        int currentChapter;
        synchronized (this) {
            // Last searched chapter; a further match is possible only if some chapter follows it.
            // Example: span [4, 8) checks chapter 7.
            currentChapter = range.end - 1;
        }
        return hasNextChapter(currentChapter);
    }

    /**
     * Maps a chapter index to the catalog entry handed to the model.
     */
    protected abstract ICatalogItem getCatalogItem(int chapterIndex);

    //是否有前一个匹配内容
    public boolean hasPreviousMatch() {
        int currentChapter;
        synchronized (this) {
            // First searched chapter; checks whether anything precedes it.
            currentChapter = range.start;
        }
        return hasPreviousChapter(currentChapter);
    }

    /**
     * A false result stops forward chains and navigation from stepping past chapterIndex.
     */
    protected abstract boolean hasNextChapter(int chapterIndex);

    protected abstract boolean hasPreviousChapter(int chapterIndex);

    /**
     * Called only from commitResults, under the lock. Forward batches go to the end of the cached
     * lists and backward batches to the front. The match map is rebuilt as a new object and
     * swapped in, while existing per-chapter lists are reused and extended in place.
     */
    private void mergeResults(HMTextGrepResultAndAbstractPair result, boolean append) {
        if (append) {
            if (ListUtils.isNotEmpty(result.first)) {
                resultItems.addAll(result.first);
            }
            if (ListUtils.isNotEmpty(result.second)) {
                abstractItems.addAll(result.second);
            }
        } else {
            if (ListUtils.isNotEmpty(result.first)) {
                resultItems.addAll(0, result.first);
            }
            if (ListUtils.isNotEmpty(result.second)) {
                abstractItems.addAll(0, result.second);
            }
        }
        logAbstracts(result.second);
        SparseArray<ArrayList<Range>> newMatchRanges = new SparseArray<>(matchRanges.size());
        int size = matchRanges.size();
        for (int i = 0; i < size; i++) {
            int key = matchRanges.keyAt(i);
            ArrayList<Range> value = matchRanges.get(key);
            newMatchRanges.put(key, value);
        }
        // Several items from one chapter end up in a single list, in item order.
        for (TextGrepResultItem item : result.first) {
            ArrayList<Range> ranges = newMatchRanges.get(item.mChapterIndex);
            if (ranges == null) {
                ranges = new ArrayList<>(item.mMatchRanges);
                newMatchRanges.put(item.mChapterIndex, ranges);
            } else {
                ranges.addAll(item.mMatchRanges);
            }
        }
        matchRanges = newMatchRanges;
    }

    /**
     * Debug output of each abstract with its position in the batch.
     */
    private static void logAbstracts(List<TextGrepAbstractItem> items) {
        if (ListUtils.isEmpty(items)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = items.size(); i < size; i++) {
            TextGrepAbstractItem item = items.get(i);
            builder.append("摘要：").append(i).append(":\n").append(item.toString()).append("\n\n");
        }
        Logging.d("TextGrepPresenter", builder.toString());
    }

    /**
     * Merges a chain's batch under the lock and widens the searched span. Returns whether the
     * batch had any result items.
     */
    private boolean commitResults(HMTextGrepResultAndAbstractPair result, boolean forward, int currentChapter) {
        synchronized (this) {
            boolean success;
            if (ListUtils.isNotEmpty(result.first)) {
                success = true;
                mergeResults(result, forward);
                // Finds the lowest and highest chapters among the new items. Example: span [4, 6)
                // with items in chapters 6 and 7 gives start 6 and max 7, so the span becomes [4,
                // 8).
                int max = result.first.get(0).mChapterIndex;
                int start = max;
                for (int i = 1, size = result.first.size(); i < size; i++) {
                    TextGrepResultItem item = result.first.get(i);
                    if (item.mChapterIndex < start) {
                        start = item.mChapterIndex;
                    } else if (item.mChapterIndex > max) {
                        max = item.mChapterIndex;
                    }
                }
                int currentMax = range.end;
                int currentMin = range.start;
                range.setStart(Math.min(start, currentMin)).setEnd(Math.max(max + 1, currentMax));
            } else {
                // An empty batch still marks the chapters up to currentChapter, the last one the
                // chain reached, as searched, so the next load skips them. Example: span [4, 6)
                // and a forward chain that ended at chapter 9 gives [4, 10).
                success = false;
                if (forward) {
                    int currentMax = range.end;
                    range.setEnd(Math.max(currentChapter + 1, currentMax));
                } else {
                    int currentMin = range.start;
                    range.setStart(Math.min(currentChapter, currentMin));
                }
            }
            return success;
        }
    }

    /**
     * Wraps one chapter's load and grep so that every emitted value is a success holding the
     * chain's shared accumulators. A chapter that fails to load or has no matches adds nothing.
     * Otherwise its hits are appended going forward and prepended going backward, keeping chapter
     * order.
     */
    private Observable<DTO<HMTextGrepResultAndAbstractPair>> chainPageFetch(final int chapterIndex,
                                                                     Observable<DTO<SearchSource>> source,
                                                                     final List<TextGrepResultItem> results,
                                                                     final List<TextGrepAbstractItem> abstracts,
                                                                     final boolean forward) {
        return source.flatMap(new Function<DTO<SearchSource>, ObservableSource<DTO<HMTextGrepResultAndAbstractPair>>>() {
            @Override
            public ObservableSource<DTO<HMTextGrepResultAndAbstractPair>> apply(DTO<SearchSource> searchSourceDTO) throws Exception {
                if (!searchSourceDTO.success()) {
                    return Observable.just(DTO.success(new HMTextGrepResultAndAbstractPair(results, abstracts)));
                }
                return fetchGrepPage(searchSourceDTO.data, keyword, chapterIndex)
                        .flatMap(new Function<DTO<HMTextGrepResultAndAbstractPair>, ObservableSource<DTO<HMTextGrepResultAndAbstractPair>>>() {
                            @Override
                            public ObservableSource<DTO<HMTextGrepResultAndAbstractPair>> apply(DTO<HMTextGrepResultAndAbstractPair> pairDTO) throws Exception {
                                if (pairDTO.success()) {
                                    if (ListUtils.isNotEmpty(pairDTO.data.first)) {
                                        if (forward) {
                                            results.addAll(pairDTO.data.first);
                                        } else {
                                            results.addAll(0, pairDTO.data.first);
                                        }
                                    }
                                    if (ListUtils.isNotEmpty(pairDTO.data.second)) {
                                        if (forward) {
                                            abstracts.addAll(pairDTO.data.second);
                                        } else {
                                            abstracts.addAll(0, pairDTO.data.second);
                                        }
                                        if (ListUtils.size(abstracts) >= MAX_ITEM_SIZE) {
                                            return Observable.just(DTO.success(new HMTextGrepResultAndAbstractPair(results, abstracts)));
                                        }
                                    }
                                }
                                return Observable.just(DTO.success(new HMTextGrepResultAndAbstractPair(results, abstracts)));
                            }
                        });
            }
        });
    }

    /**
     * Runs the grep over a loaded source. A result without matches becomes error code 13, which
     * chainPageFetch skips as an empty chapter.
     */
    private static Observable<DTO<HMTextGrepResultAndAbstractPair>> fetchGrepPage(SearchSource searchSource, final String keyword, final int chapterIndex) {
        return new GrepObservable(searchSource, keyword).flatMap(
                new Function<SearchResults, ObservableSource<DTO<HMTextGrepResultAndAbstractPair>>>() {
                    @Override
                    public ObservableSource<DTO<HMTextGrepResultAndAbstractPair>> apply(SearchResults searchResults) throws Exception {
                        HMTextGrepResultAndAbstractPair resultPair = parseGrepResponse(searchResults, keyword, chapterIndex);
                        return Observable.just(resultPair != null ? DTO.success(resultPair) : DTO.<HMTextGrepResultAndAbstractPair>error(13));
                    }
                });
    }

    /**
     * Turns each Match into a result item tagged with the keyword and chapter, then builds display
     * abstracts from those items. Returns null when there are no matches.
     */
    private static HMTextGrepResultAndAbstractPair parseGrepResponse(SearchResults response, String keyword, int chapterIndex) {
        HMTextGrepResultAndAbstractPair pair = null;
        if (!ListUtils.isEmpty(response.matches)) {
            List<TextGrepResultItem> resultItems = new ArrayList<>(response.matches.size());
            for (int i = 0, size = response.matches.size(); i < size; i++) {
                Match group = response.matches.get(i);
                TextGrepResultItem item = new TextGrepResultItem(group.text, group.offset, keyword, chapterIndex, group.ranges);
                resultItems.add(item);
            }
            List<TextGrepAbstractItem> abstractItems = GrepAbstractHelper.buildAbstracts(resultItems);
            pair = new HMTextGrepResultAndAbstractPair(resultItems, abstractItems);
        }
        return pair;
    }

    /**
     * Pushes onto the callback stack and returns this; detachTextGrepView removes the same
     * callback later.
     */
    public BasePresenter attachTextGrepView(Callback callback) {
        viewHolder.push(callback);
        return this;
    }

    @Override
    public void detachView() {
        // Clears every stacked callback before the base detach runs.
        viewHolder.clear();
        super.detachView();
    }

    public void detachTextGrepView(Callback callback) {
        this.viewHolder.remove(callback);
    }

    /**
     * Called by initModel; supplies the source that loads a chapter for grepping.
     */
    protected abstract CatalogSource createModel();
}
