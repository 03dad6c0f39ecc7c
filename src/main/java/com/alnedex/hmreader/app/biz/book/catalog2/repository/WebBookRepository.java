/*
 * Loads web-book chapters by getting a chapter page's HTML and parsing it with site matcher rules.
 * For each URL the chain loads the matchers, then looks for the HTML in an in-memory LRU and then
 * the disk cache, and fetches it over HTTP only when both miss. A per-call flags map carries the
 * matchers and an "http" marker from the first step to the second. Only HTML that was fetched from
 * the network is written to disk. Errors are reported through ExceptionHandler and mapped to DTOs
 * carrying an error code instead of being thrown downstream.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import android.util.LruCache;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.DiskCacheManager;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.data.repository.WebSiteRuleManager;
import com.alnedex.hmreader.app.exp.webbook.WebBookException;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WebBookRepository implements CatalogRepository {
    /**
     * Static, so it is shared by all instances. Android LruCache counts one unit per entry by
     * default, so it holds up to 10 pages keyed by URL.
     */
    private static LruCache<String, String> htmlCache = new LruCache<>(10);

    @Override
    public Observable<DTO<IChapter>> getChapter(IBook book, ICatalogItem item) {
        // The casts fail for any book or item that is not a WebBook/WebChapterInfo.
        return loadWebChapterInfo((WebBook) book, (WebChapterInfo) item);
    }

    @Override
    public Observable<DTO<ICatalog>> getCatalog(IBook book) {
        return loadWebCatalog((WebBook) book);
    }

    public Observable<DTO<ICatalog>> loadWebCatalog(WebBook book) {
        return null;
    }

    public Observable<DTO<IChapter>> loadWebChapterInfo(WebBook book, WebChapterInfo webChapterInfo) {
        // Only the item's URL is used to locate and load the chapter.
        return loadWebChapter(book, webChapterInfo.getUrl());
    }

    public Observable<DTO<IChapter>> loadWebChapter(WebBook book, final String url) {
        Observable<DTO<IChapter>> ret;

        // A blank URL returns a DTO with error type 8 at once, with no matcher or network work.
        if (StringUtils.isBlank(url)) {
            ret = Observable.just(new DTO<IChapter>(8))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            return ret;
        }
        // The map is created per call and shared by both flatMap steps, which may run on different
        // threads; hence the concurrent map.
        final Map<String, Object> flags = new ConcurrentHashMap<>();
        // Defaults to false so the later (boolean) cast never unboxes null when the HTML came from
        // a cache.
        flags.put("http", false);

        // Work starts on the io scheduler and the resulting DTO is delivered on the main thread.
        ret = WebSiteRuleManager.loadMatchers()
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<DTO<WebMatcherWrapper>, ObservableSource<ResultDto<String>>>() {
                    @Override
                    public ObservableSource<ResultDto<String>> apply(DTO<WebMatcherWrapper> wrapperDto) throws Exception {
                        // Matchers are stashed here because the next step receives only the HTML
                        // result, not the matcher DTO.
                        flags.put("mathcers", wrapperDto.data);
                        // The memory cache is checked first; the disk cache is read only when the
                        // memory lookup gives blank HTML.
                        String html = htmlCache.get(url);
                        if (StringUtils.isBlank(html)) {
                            html = DiskCacheManager.getInstance().getCachedValue(url);
                        }
                        Observable<ResultDto<String>> ret;
                        if (StringUtils.isNotBlank(html)) {
                            Logging.d("WebBookRepository", "已经缓存了html，无需重新请求");
                            // Cached HTML is wrapped as a code-0 ResultDto so the next step
                            // handles cache hits and fetches the same way.
                            ResultDto<String> result = new ResultDto<>(0);
                            result.data = html;
                            ret = Observable.just(result);
                        } else {
                            // Marks that this HTML comes from the network, so the next step stores
                            // it on disk.
                            flags.put("http", true);
                            ret = BookApi.fetchRaw(url, null);
                        }
                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ResultDto<String>, ObservableSource<DTO<IChapter>>>() {
                    @Override
                    public ObservableSource<DTO<IChapter>> apply(ResultDto<String> response) throws Exception {
                        String html = response.data;
                        Observable<DTO<IChapter>> ret;

                        if (StringUtils.isNotBlank(html)) {
                            // Only freshly fetched pages are written, asynchronously; cache hits
                            // are not written again.
                            if ((boolean) flags.get("http")) {
                                DiskCacheManager.getInstance().putCachedValueAsync(url, html);
                            }

                            IChapter chapter = null;
                            WebMatcherWrapper webMatcherWrapper = (WebMatcherWrapper) flags.get("mathcers");
                            // Any parse failure is reported with the URL and leaves chapter null
                            // instead of ending the stream.
                            try {
                                HMWebPage page = HMWebPage.parse(webMatcherWrapper, url, html);
                                chapter = page.getWebChapterSync();
                            } catch (Throwable t) {
                                ExceptionHandler.handle("", WebBookException.parseError(url, t));
                            }

                            if (chapter != null) {
                                WebChapterInfo chapterInfo = (WebChapterInfo) chapter.getChapterInfo();
                                if (chapterInfo != null) {
                                    // A missing next-chapter URL is only reported; the chapter is
                                    // still returned.
                                    if (StringUtils.isBlank(chapterInfo.getNextChapterUrl())) {
                                        ExceptionHandler.handle("", WebBookException.noNextChapterUrlError(url));
                                    }
                                }
                            }

                            // Emitted as success even when chapter stayed null after a parse
                            // failure.
                            ret = Observable.just(DTO.success(chapter));
                        } else {
                            // Blank HTML from the fetch is reported and turned into a DTO with
                            // error type 3.
                            ExceptionHandler.handle("", WebBookException.httpLoadError(url, response));
                            ret = Observable.just(new DTO<IChapter>(3));
                        }

                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return ret;
    }
}
