/*
 * Implements the book module's entry points: most methods forward straight to the detail screen,
 * the combined read/listen screen, the store fragment factory or BookApi. init runs at startup in
 * a fixed order: it fetches website search rules, moves any search history left in preferences
 * into SearchHistoryRepository, then clears the background-audio preview uri and the anchor-switch
 * effect.
 */
package com.alnedex.hmreader.app.biz.book.impl;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.IBookModule;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.search.data.repository.SearchHistoryRepository;
import com.alnedex.hmreader.app.biz.book.search.data.repository.WebSiteRuleManager;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class BookModuleImpl implements IBookModule {

    @Override
    public void openBookDetail(HMBaseActivity activity, String bookName, Bundle bundle, String openFrom) {
        BookDetailActivity.start(activity, bookName, bundle, openFrom);
    }

    /**
     * Returns a new BookStoreFragment on each call, with the listener already attached.
     */
    @Override
    public BookStoreFragment createBookStorePresenter(BookStoreFragment.ChannelListener channelListener) {
        BookStoreFragment storeFragment = BookStoreFragment.newInstance();
        storeFragment.setChannelListener(channelListener);
        return storeFragment;
    }

    /**
     * Reading and listening both open BookReadListenActivity; only the static entry point differs
     * (readBook here, listenBook in openPlayer).
     */
    @Override
    public void openReader(Context context, IBook iBook, String openFrom, Bundle bundle) {
        BookReadListenActivity.readBook(context, iBook, openFrom, bundle);
    }

    @Override
    public void openPlayer(Context context, IBook iBook, String openFrom, Bundle bundle) {
        BookReadListenActivity.listenBook(context, iBook, openFrom, bundle);
    }

    @Override
    public Observable<ResultDto<BookDetailInfo>> loadBookDetail(String bookName, String author, Object sourceObj) {
        return BookApi.fetchBookDetail(bookName,author,sourceObj);
    }

    @Override
    public void init(Application application) {
        //获取搜索规则
        WebSiteRuleManager.fetchRules();
        loadSearchHistory();
        initBackgroundAudio();
    }
    /**
     * Moves search history stored as one preference string into SearchHistoryRepository, then
     * deletes the key so later runs skip the migration. Entries are joined by "<<<": "a<<<b" is
     * saved as the list [a, b], while "abc" is saved as a single keyword. Any Throwable goes to
     * ExceptionHandler; if it happens before remove, the key stays and is read again the next time
     * this runs.
     */
    private void loadSearchHistory(){
        try {
            String keywords = PreferenceUtils.getInstance().getString("search_history_key");
            if (!StringUtils.isBlank(keywords)) {
                Observable observable2;
                if (keywords.contains("<<<")) {
                    String[] keywordsArr = keywords.split("<<<");
                    // split never returns null; it gives an empty array only when the string is
                    // made of delimiters alone, e.g. "<<<", and then the raw string is saved as
                    // one keyword. Empty pieces between doubled delimiters stay in the list.
                    if (keywordsArr == null || keywordsArr.length == 0) {
                        observable2 = SearchHistoryRepository.getInstance().saveKeyword(keywords);
                    } else {
                        List<String> list = new ArrayList<String>();
                        for (String keyword : keywordsArr) {
                            list.add(keyword);
                        }
                        observable2 = SearchHistoryRepository.getInstance().saveKeywords(list);
                    }
                } else {
                    observable2 = SearchHistoryRepository.getInstance().saveKeyword(keywords);
                }
                // The key is removed right after subscribing, without waiting for the save result;
                // save errors go to RxUtils.noThrow().
                observable2.subscribe(RxUtils.doNothong(), RxUtils.noThrow());
                PreferenceUtils.getInstance().remove("search_history_key");
            }
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }
    }

    private void initBackgroundAudio(){
        BackAudioPreference.getInstance().clearPreviewUri();
        AnchorPreferences.getInstance().clearSwitchAnchorEffect();

    }
}
