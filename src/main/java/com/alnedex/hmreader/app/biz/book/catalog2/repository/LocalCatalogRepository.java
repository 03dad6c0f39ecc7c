/*
 * Provides catalogs and chapters for local books. A catalog request tries three sources in turn:
 * the in-memory cache, the disk cache, and parsing the book through the extractor. Each later
 * source is used only when the one before it gave no items. A final step writes the result to both
 * caches, but only when it carries tag 4, succeeded and has a non-empty item list. The chains run
 * on the io scheduler and deliver their results on the Android main thread.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2.CatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.LocalCatalogCache;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalTxtBookExtractor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LocalCatalogRepository implements CatalogRepository {

    /**
     * One extractor per repository instance, used both to parse catalogs and to load chapter text.
     */
    private LocalTxtBookExtractor shelfRepository = new LocalTxtBookExtractor();

    @Override
    public Observable<DTO<IChapter>> getChapter(final IBook book, ICatalogItem item) {
        // The casts throw ClassCastException for any book or item that is not the local type, so
        // only local books may be routed here.
        return loadLocalChapter((LocalBook) book, (LocalCatalogItem) item);
    }

    @Override
    public Observable<DTO<ICatalog>> getCatalog(IBook book) {
        // Same casting rule as getChapter: a non-LocalBook fails before any lookup starts.
        return loadLocalCatalog((LocalBook) book);
    }

    /**
     * subscribeOn(io) makes the create block and every flatMap run off the main thread, while
     * observeOn hands the single emitted DTO to the main thread.
     */
    public Observable<DTO<ICatalog>> loadLocalCatalog(final LocalBook book) {
        return Observable.create(new ObservableOnSubscribe<DTO<ICatalog>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<ICatalog>> emitter) throws Exception {
                //1.查询内存
                DTO<ICatalog> dto = new DTO<>(0);
                // CatalogCache.loadCatalog returns null on a miss or on pre-HONEYCOMB_MR1 devices,
                // and the next step treats null the same as an empty catalog.
                dto.setData(CatalogCache.loadCatalog(book));
                // Tag 1 is not 4, so a memory hit passes through the save step without being
                // written back.
                dto.setTag(1);
                RxUtils.onNextAndComplete(emitter, dto);
            }
        })
                .flatMap(new Function<DTO<ICatalog>, ObservableSource<DTO<ICatalog>>>() {
                    @Override
                    public ObservableSource<DTO<ICatalog>> apply(DTO<ICatalog> dto) throws Exception {
                        //2.查询磁盘
                        if (dto.data == null || dto.data.size() <= 0) {
                            // The disk lookup is asked with argument 2, and its DTO is converted
                            // so the stream keeps the single DTO<ICatalog> element type.
                            return LocalCatalogCache.loadLocalCatalog(book, 2).flatMap(new Function<DTO<LocalCatalog>, ObservableSource<DTO<ICatalog>>>() {
                                @Override
                                public ObservableSource<DTO<ICatalog>> apply(DTO<LocalCatalog> dto) throws Exception {
                                    // The error type, tag and data are copied field by field
                                    // because DTO<LocalCatalog> cannot be returned where
                                    // DTO<ICatalog> is expected.
                                    DTO<ICatalog> catalogDto = new DTO<>(dto.errorType);
                                    catalogDto.setTag(dto.tag);
                                    catalogDto.data = dto.data;
                                    return Observable.just(catalogDto);
                                }
                            });
                        } else {
                            return Observable.just(dto);
                        }
                    }
                })
                .flatMap(new Function<DTO<ICatalog>, ObservableSource<DTO<ICatalog>>>() {
                    @Override
                    public ObservableSource<DTO<ICatalog>> apply(DTO<ICatalog> dto) throws Exception {
                        //3.解析书籍
                        if (dto.data == null || dto.data.size() <= 0) {
                            // The book is parsed only when both caches gave null or an empty
                            // catalog; a disk hit skips this whole step.
                            return shelfRepository.parseCatalog(book);
                        } else {
                            return Observable.just(dto);
                        }
                    }
                })
                .flatMap(new Function<DTO<ICatalog>, ObservableSource<DTO<ICatalog>>>() {
                    @Override
                    public ObservableSource<DTO<ICatalog>> apply(DTO<ICatalog> dto) throws Exception {
                        // tag is compared with equals, so it is a boxed value, and only results
                        // tagged 4 are persisted.
                        if (dto.tag.equals(4)) {
                            if (dto.success()) {
                                if (ListUtils.isNotEmpty(dto.data.getCatalog())) {
                                    // The cast assumes the data reaching this point is a
                                    // LocalCatalog. The two saves below let the next call stop at
                                    // the memory or disk step.
                                    LocalCatalog catalog = (LocalCatalog) dto.data;
                                    CatalogCache.saveCatalog(book, catalog);
                                    LocalCatalogCache.saveLocalCatalog(book, catalog);
                                }
                            }
                        }
                        // The DTO is passed on unchanged whether or not it was saved, so failures
                        // also reach the subscriber.
                        return Observable.just(dto);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Chapters go straight to the extractor with no cache lookup, on the same io-to-main threading
     * as catalogs.
     */
    public Observable<DTO<IChapter>> loadLocalChapter(final LocalBook book, final LocalCatalogItem item) {
        return shelfRepository.loadChapter(book, item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
