/*
 * Turns the web search site rules into a list of source sites for one book. load fetches the rule
 * matchers on the io scheduler, switches to the main thread, and reports each result to the
 * callback. A usable result goes to onSuccess as one site per matcher; an unsuccessful or empty
 * result, or a failure, goes to onError. Cancelling the returned CallHandler disposes the
 * subscription.
 */
package com.alnedex.hmreader.app.biz.book.reading.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;
import com.alnedex.hmreader.app.biz.book.reading.callback.SourceSiteCallback;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.data.repository.WebSiteRuleManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the source sites of a book: the novel sites of the web search rules, each as a site the
 * book can be read from, reported on the main thread; the returned handler cancels the request.
 */
public class SourceSiteLoader {

    private final SourceSiteCallback callback;
    private final Book book;

    public SourceSiteLoader(SourceSiteCallback callback, Book book) {
        this.callback = callback;
        this.book = book;
    }

    /**
     * Each call starts a new request; callers keep the returned handler to cancel that request.
     */
    public CallHandler load() {
        final Disposable request = WebSiteRuleManager.loadMatchers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<WebMatcherWrapper>>() {
                    @Override
                    public void accept(DTO<WebMatcherWrapper> result) throws Exception {
                        // Success needs the DTO to report success, carry data and hold at least
                        // one matcher. Anything else goes to onError with code -9994 and a message
                        // saying there is no usable source site.
                        if (result.success() && result.data != null && ListUtils.isNotEmpty(result.data.mWebsiteMatchers)) {
                            callback.onSuccess(toSites(result.data.mWebsiteMatchers));
                        } else {
                            callback.onError(new IflyException("-9994", "没有可用的源站"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Stream failures are reported with code -9999 and keep the cause.
                        // String.valueOf turns a null message into the text "null" rather than
                        // passing null.
                        callback.onError(new IflyException("-9999", String.valueOf(throwable.getMessage()), throwable));
                    }
                });
        return new CallHandler() {
            @Override
            public void cancel() {
                // Disposing stops delivery to the callback if the result has not arrived yet.
                request.dispose();
            }
        };
    }

    /**
     * Each site carries the book's id and the rule's site id, both parsed as longs with 0 as the
     * fallback given to parseLong. siteName is copied from the rule.
     */
    private List<BookSitesUpdate> toSites(List<WebsiteMatcher> matchers) {
        List<BookSitesUpdate> sites = new ArrayList<>(matchers.size());
        for (WebsiteMatcher matcher : matchers) {
            WebBookSite webSite = matcher.getWebSite();
            BookSitesUpdate site = new BookSitesUpdate();
            site.bookId = NumberUtils.parseLong(book.getBookId(), 0);
            site.siteId = NumberUtils.parseLong(webSite.siteId, 0);
            site.siteName = webSite.name;
            sites.add(site);
        }
        return sites;
    }
}
