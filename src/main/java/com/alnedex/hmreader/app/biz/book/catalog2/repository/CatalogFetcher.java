/*
 * Produces a book's catalog by combining the cached catalog with the server, and uses the cache
 * while it is still valid. The latest chapter count and the cached catalog are read together. Then
 * the catalog is either loaded over HTTP or served from the cache; when the cache has timed out,
 * only the catalog URL is requested, and the catalog is reloaded only if that URL changed. Network
 * loads go through withCacheFallback, so a failed request still yields the cached catalog when one
 * exists. Fresh results are written to both catalog stores before the catalog is handed to the
 * main thread.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import android.text.TextUtils;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogObj;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookCatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.LatestChapterCountStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2.TextCatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CatalogFetcher {

    /**
     * 带缓存检察的映射转化，如果请求http失败的话，那么使用缓存
     */
    private static Observable<DTO<TextCatalogObj>> withCacheFallback(
            Observable<ResultDto<TextCatalogObj>> http,
            final TextCatalogObj cacheObj) {
        // When cacheObj is null, every HTTP result, failed or not, is passed on as a copy. A first
        // load with no cache therefore surfaces the network error.
        return http.flatMap(new Function<ResultDto<TextCatalogObj>, ObservableSource<DTO<TextCatalogObj>>>() {
            @Override
            public ObservableSource<DTO<TextCatalogObj>> apply(ResultDto<TextCatalogObj> catalogResultDto) throws Exception {
                // 先HTTP，如果有内容，以内容优先，http失败，则以缓存优先
                if (cacheObj != null && !catalogResultDto.success()) {
                    return Observable.just(DTO.success(cacheObj));
                } else {
                    return Observable.just(catalogResultDto.copy());
                }
            }
        });
    }

    public Observable<DTO<ICatalog>> fetchCatalog(final Book book) {
        Logging.d("BookRepository2", "开始查询书籍" + book.desc() + "目录");
        // zip waits for one item from each source and pairs them. The map keys "size" and "obj"
        // must match the casts read back in the next step. Subscription starts on the io scheduler
        // and results arrive on the Android main thread, as set by the last two operators.
        return Observable
                .zip(LatestChapterCountStore.getLatestChapterCount(book),
                        BookCatalogCache.loadCatalog(book, null),
                        new BiFunction<DTO<Integer>, DTO<TextCatalogObj>, Map<String, Object>>() {
                            @Override
                            public Map<String, Object> apply(DTO<Integer> sizeDto, DTO<TextCatalogObj> objectDTO) throws Exception {
                                Map<String, Object> map = new HashMap<>();
                                map.put("size", sizeDto);
                                map.put("obj", objectDTO);
                                return map;
                            }
                        })
                .flatMap(new Function<Map<String, Object>, ObservableSource<DTO<TextCatalogObj>>>() {
                    @Override
                    public ObservableSource<DTO<TextCatalogObj>> apply(Map<String, Object> data) throws Exception {

                        DTO<Integer> sizeDto = (DTO<Integer>) data.get("size");
                        final DTO<TextCatalogObj> catalogObjDto = (DTO<TextCatalogObj>) data.get("obj");

                        Observable<DTO<TextCatalogObj>> catalogSource;
                        // With no cached catalog, the fallback receives null, so it cannot hide an
                        // HTTP failure.
                        if (catalogObjDto.data == null) {
                            // 本地没有缓存，直接走http
                            Logging.d("BookRepository2", "本地没有缓存，直接走http");
                            catalogSource = withCacheFallback(BookApi.loadCatalog(book, null), catalogObjDto.data);
                        } else {
                            // A null latest chapter count is treated as 0 before
                            // needsCatalogUpdate compares it with the cached catalog.
                            int catalogSize = sizeDto.data == null ? 0 : sizeDto.data;
                            // 判断缓存的目录是否需要更新
                            if (BookCatalogCache.needsCatalogUpdate(book, catalogObjDto.data, catalogSize)) {
                                Logging.d("BookRepository2", "从本地缓存中知道：url/size已经过期，直接走http");
                                catalogSource = withCacheFallback(BookApi.loadCatalog(book, null), catalogObjDto.data);
                            } else if (catalogObjDto.data.isTimeout()) {
                                // For a timed-out cache, only the catalog URL is fetched first, so
                                // an unchanged URL costs one small request instead of a full
                                // catalog download.
                                Logging.d("BookRepository2", "时间过期：请求url");
                                // 判断URL是否变化？
                                catalogSource = BookApi.fetchCatalogUrl(book.getBookId(), null)
                                        .flatMap(new Function<ResultDto<BookApi.TextCatalogUrlResp>, ObservableSource<DTO<TextCatalogObj>>>() {
                                            @Override
                                            public ObservableSource<DTO<TextCatalogObj>> apply(ResultDto<BookApi.TextCatalogUrlResp> resultDto) throws Exception {
                                                if (resultDto.success()) {
                                                    ObservableSource<DTO<TextCatalogObj>> source;
                                                    // If the URL is the same, the cached catalog is
                                                    // kept. Only its time is set to now, both in memory
                                                    // and in BookCatalogCache, and then the cached DTO
                                                    // is emitted.
                                                    if (TextUtils.equals(resultDto.data.url, catalogObjDto.data.mUrl)) {
                                                        // url没有发生变化，直接走缓存
                                                        Logging.d("BookRepository2", "时间过期 -> url没有发生变化，直接走缓存");
                                                        long now = System.currentTimeMillis();
                                                        catalogObjDto.data.mTime = now;
                                                        BookCatalogCache.updateCatalogTime(book, resultDto.data.url, now);
                                                        source = Observable.just(catalogObjDto);
                                                    } else {
                                                        Logging.d("BookRepository2", "时间过期 -> url发生变化，走http");
                                                        // url已经发生变化，走http
                                                        BookCatalogCache.saveNewCatalogUrl(book, resultDto.data.url);
                                                        // The new URL is stored before the download, and the
                                                        // existing cache still covers a failed download.
                                                        source = withCacheFallback(BookApi.loadCatalogFromResp(book, resultDto.data, null), catalogObjDto.data);
                                                    }
                                                    return source;
                                                } else {
                                                    // If the URL request fails, the timed-out cache is
                                                    // served instead of an error.
                                                    return Observable.just(catalogObjDto);
                                                }
                                            }
                                        });
                            } else {
                                Logging.d("BookRepository2", "时间未过期，直接走缓存");
                                catalogSource = Observable.just(catalogObjDto);
                            }
                        }
                        return catalogSource;
                    }
                })
                .flatMap(new Function<DTO<TextCatalogObj>, ObservableSource<DTO<ICatalog>>>() {
                    @Override
                    public ObservableSource<DTO<ICatalog>> apply(DTO<TextCatalogObj> result) throws Exception {

                        Observable<DTO<ICatalog>> source;
                        if (result.success()) {
                            // Only results whose mDataType is 2 are saved, with their URL and
                            // time, to BookCatalogCache and TextCatalogCache. Other successes are
                            // passed on without being written.
                            if (result.data.mDataType == 2) {
                                // 缓存目录
                                BookCatalogCache.saveCatalog(book, result.data.mCatalog, result.data.mUrl, result.data.mTime);
                                TextCatalogCache.saveCatalog(book, result.data);
                            }
                            source = Observable.just(DTO.success(result.data.mCatalog));
                        } else {
                            // Failures keep their error details through copyExtInfo, retyped as a
                            // DTO of ICatalog.
                            source = Observable.just(result.copyExtInfo());
                        }
                        return source;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
