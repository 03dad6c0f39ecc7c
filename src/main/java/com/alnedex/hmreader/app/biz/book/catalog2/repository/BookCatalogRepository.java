/*
 * Loads a book's catalog and its chapters as RxJava streams and returns each result wrapped in a
 * DTO. Catalog requests go to one CatalogFetcher, made on first use. Every chapter request starts
 * in fetchLocalChapter, which reads the local chapter store and otherwise asks ChapterLoader.
 * After that, fetchChapter blocks charged chapters the user has not ordered without going online.
 * fetchChargedChapter instead checks the chapter online, merges the online order state with the
 * local copy, and writes chapters back to both CatalogCache and ChapterLoader. Both paths key the
 * cache by the chapterId from TextChapterInfo, turned into a String for CatalogCache.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import android.util.SparseArray;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.ChapterLoader;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2.CatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class BookCatalogRepository implements CatalogRepository<Book, TextChapterInfo> {

    /**
     * Made lazily by fetchCatalog and then reused for every later catalog request on this
     * repository.
     */
    private CatalogFetcher fetcher;

    @Override
    public Observable<DTO<IChapter>> getChapter(Book book, TextChapterInfo chapterInfo) {
        // getChapter always takes the online-checked path, never the purely local fetchChapter.
        return fetchChargedChapter(book, chapterInfo);
    }

    @Override
    public Observable<DTO<ICatalog>> getCatalog(Book book) {
        return fetchCatalog(book);
    }

    public Observable<DTO<ICatalog>> fetchCatalog(Book book) {
        if (fetcher == null) {
            fetcher = new CatalogFetcher();
        }
        return fetcher.fetchCatalog(book);
    }

    /**
     * 先查本地缓存，没有再加载章节
     */
    private Observable<DTO<TextChapter>> fetchLocalChapter(final Book book, final TextChapterInfo chapterInfo) {
        final int chapterId = chapterInfo.getChapterId();
        // Observable.create defers the cache read until subscription, so each subscriber reads the
        // store afresh.
        return Observable.create(new ObservableOnSubscribe<DTO<TextChapter>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<TextChapter>> emitter) throws Exception {
                // 看下本地有没有缓存它
                TextChapter chapter = CatalogCache.loadChapter(book.getBookId(), String.valueOf(chapterId));
                // A cached chapter whose content is blank counts as a miss, so a stored entry
                // without text is loaded again through ChapterLoader.
                if (chapter != null && StringUtils.isNotBlank(chapter.content())) {
                    DTO<TextChapter> chapterDto = new DTO<>(0);
                    chapterDto.data = chapter;
                    chapterDto.tag = chapter;
                    RxUtils.onNextAndComplete(emitter, chapterDto);
                } else {
                    RxUtils.onNextAndComplete(emitter, new DTO<TextChapter>(3));
                }
            }
        }).flatMap(new Function<DTO<TextChapter>, ObservableSource<DTO<TextChapter>>>() {
            @Override
            public ObservableSource<DTO<TextChapter>> apply(DTO<TextChapter> chapterDto)
                    throws Exception {
                if (chapterDto.success()) {
                    return Observable.just(chapterDto);
                } else {
                    return ChapterLoader.loadChapter(book.getBookId(), chapterId, null);
                }
            }
        });
    }

    /**
     * 未订购的收费章节返回订购错误
     */
    public Observable<DTO<TextChapter>> fetchChapter(final Book book, final TextChapterInfo chapterInfo) {

        Observable<DTO<TextChapter>> chapter = fetchLocalChapter(book, chapterInfo);

        return chapter.flatMap(new Function<DTO<TextChapter>, ObservableSource<DTO<TextChapter>>>() {
            @Override
            public ObservableSource<DTO<TextChapter>> apply(final DTO<TextChapter> chapterDto) throws Exception {
                if (chapterDto.success()) {
                    // A missing or unparsable startChargeChapter gives -1, which turns the charge
                    // check off. Example: startChargeChapter "20", chapter index 25, chapter not
                    // ordered and book not free means the data is dropped and errorType becomes
                    // 13. With index 19, or an unknown index of -1, the chapter passes unchanged.
                    int startChargeIndex = NumberUtils.parseInt(book.startChargeChapter, -1);
                    int chapterIndex = chapterInfo.getChapterIndex(-1);
                    if (!chapterDto.data.isOrdered() && !book.isFree()
                            && startChargeIndex >= 0
                            && chapterIndex >= startChargeIndex) {
                        chapterDto.data = null;
                        chapterDto.errorType = 13;
                    }
                }
                // Failed DTOs from the loader are passed on untouched.
                return Observable.just(chapterDto);
            }
        });
    }

    /**
     * 加载章节，并结合线上的订购状态
     */
    public Observable<DTO<IChapter>> fetchChargedChapter(final Book book, final TextChapterInfo chapterInfo) {

        final int chapterId = chapterInfo.getChapterId();
        final String chapterIndex = chapterInfo.getChapterIndex();
        // Single-slot holder, used only at key 0, for the chapter found locally, so that the
        // second flatMap stage can reach it. A new one is made on each call.
        final SparseArray<TextChapter> chapterCache = new SparseArray<>(1);
        Observable<DTO<TextChapter>> chapter = fetchLocalChapter(book, chapterInfo);
        return chapter.flatMap(new Function<DTO<TextChapter>, ObservableSource<ResultDto<TextChapter>>>() {
            @Override
            public ObservableSource<ResultDto<TextChapter>> apply(final DTO<TextChapter> chapterDto)
                    throws Exception {
                Observable<ResultDto<TextChapter>> onlineObservable;
                if (chapterDto.success()) {
                    TextChapter chapter = chapterDto.data;
                    chapterCache.put(0, chapter);
                    // An ordered local chapter needs no network: it is wrapped with tag 1 and
                    // later handled by toChapterDto.
                    if (chapter.isOrdered()) {
                        ResultDto<TextChapter> resultDto = ResultDto.fromDto(chapterDto);
                        resultDto.data = chapterDto.data;
                        resultDto.tag = 1;
                        onlineObservable = Observable.just(resultDto);
                    } else {
                        // An unordered local chapter is checked online with 2, and a local miss is
                        // loaded online with 3. The second stage branches on the result's tag
                        // against these same values, and for a failed request tagged 2 it falls
                        // back to the chapter held in chapterCache.
                        onlineObservable = BookApi.loadChapterContent(book, chapterId, chapterIndex, 2);
                    }
                } else {
                    onlineObservable = BookApi.loadChapterContent(book, chapterId, chapterIndex, 3);
                }
                return onlineObservable;
            }
        }).flatMap(new Function<ResultDto<TextChapter>, ObservableSource<DTO<IChapter>>>() {

            // Only an Integer tag equal to want matches; a null tag or a tag of any other type
            // never does.
            private boolean hasTag(ResultDto<TextChapter> resultDto, int want) {
                Object tag = resultDto.tag;
                if (tag != null && tag instanceof Integer) {
                    int state = (int) tag;
                    return state == want;
                }
                return false;
            }

            // Used for a chapter the device did not have. Only chapters for which
            // TextChapter.isPayChapter is false are written to ChapterLoader and CatalogCache. In
            // every case the chapter gets the request's chapterInfo, and the result fields are
            // copied over.
            private DTO<IChapter> toOnlineChapterDto(ResultDto<TextChapter> resultDto) {
                TextChapter chapter = resultDto.data;
                if (!TextChapter.isPayChapter(book, chapter)) {
                    ChapterLoader.cacheChapter(book, chapter);
                    CatalogCache.saveChapter(book.getBookId(), String.valueOf(chapterId), chapter);
                    // Unlike fetchChapter, a missing startChargeChapter gives 0 here, so any known
                    // index counts as at or past the first charged chapter. An unparsable
                    // chapterIndex gives -1, which skips the snapshot. Example: startChargeChapter
                    // "10", index "12", book not free, chapter not ordered: a snapshot is saved if
                    // the book is on free promotion, and saved again if the book is free for VIP
                    // and the user is VIP.
                    int firstChargeIndex = NumberUtils.parseInt(book.startChargeChapter, 0);
                    int currentIndex = NumberUtils.parseInt(chapterIndex, -1);
                    if (!chapter.isOrdered() && !book.isFree() && firstChargeIndex >= 0 && currentIndex >= firstChargeIndex) {
                        // 免费促销 或者 免费会员，需要维护快照
                        if (book.isFreePromotion()) {
                            Logging.d("UserBookInfoSnapshotManager", "免费促销书籍，书籍本身是付费书籍，用户未购买，维护当前书籍和用户信息快照");
                            UserBookInfoSnapshotManager.saveChapterSnapshot(book, chapter);
                        }

                        if (Book.isFreeForVIP(book) && ModuleRegistry.getUserModule().isVIP()) {
                            Logging.d("UserBookInfoSnapshotManager", "会员免费书籍，书籍本身是付费书籍，用户是会员用户，用户未购买，维护当前书籍和用户信息快照");
                            UserBookInfoSnapshotManager.saveChapterSnapshot(book, chapter);
                        }
                    }
                }
                chapter.setChapterInfo(chapterInfo);
                DTO<IChapter> chapterDto = new DTO<IChapter>(resultDto.errorType);
                chapterDto.data = resultDto.data;
                chapterDto.httpCode = resultDto.httpCode;
                chapterDto.returnCode = resultDto.returnCode;
                chapterDto.message = resultDto.message;
                chapterDto.exp = resultDto.exp;
                return chapterDto;
            }

            // Handles the ordered-from-cache path (tag 1) and any success whose tag is neither 2
            // nor 3. The chapter is written again to both stores before it is returned.
            private DTO<IChapter> toChapterDto(ResultDto<TextChapter> resultDto) {
                TextChapter chapter = resultDto.data;
                CatalogCache.saveChapter(book.getBookId(), String.valueOf(chapterId), chapter);
                ChapterLoader.cacheChapter(book, chapter);
                chapter.setChapterInfo(chapterInfo);
                DTO<IChapter> chapterDto = new DTO<IChapter>(resultDto.errorType);
                chapterDto.data = resultDto.data;
                chapterDto.httpCode = resultDto.httpCode;
                chapterDto.returnCode = resultDto.returnCode;
                chapterDto.message = resultDto.message;
                chapterDto.exp = resultDto.exp;
                return chapterDto;
            }

            // Runs only when an unordered local chapter was found, so chapterCache holds it. The
            // online result decides the order state. The local content is kept unless the online
            // chapter is an unordered pay chapter without a fileUrl.
            private DTO<IChapter> toCheckedChapterDto(ResultDto<TextChapter> resultDto) {
                TextChapter onlineChapter = resultDto.data;
                TextChapter cacheChapter = chapterCache.get(0);
                DTO<IChapter> chapterDto;
                if (!onlineChapter.isOrdered() && TextChapter.isPayChapter(book, onlineChapter)) {
                    // 判断有没fileUrl
                    if (StringUtils.isNotBlank(onlineChapter.fileUrl)) {
                        // 有fileUrl的话，使用缓存章节，并同步订购状态
                        cacheChapter.isOrder = onlineChapter.isOrder;
                        cacheChapter.setChapterInfo(chapterInfo);
                        chapterDto = DTO.success(cacheChapter);
                    } else {
                        // 否则，使用收费章节返回
                        onlineChapter.setChapterInfo(chapterInfo);
                        chapterDto = DTO.success(onlineChapter);
                    }

                } else {
                    // 缓存章节订购信息
                    cacheChapter.isOrder = onlineChapter.isOrder;
                    cacheChapter.setChapterInfo(chapterInfo);
                    // Only an ordered online chapter replaces the stored copy. The chapter
                    // returned is still the local one, with its order flag updated.
                    if (onlineChapter.isOrdered()) {
                        ChapterLoader.cacheChapter(book, onlineChapter);
                        CatalogCache.saveChapter(book.getBookId(), String.valueOf(chapterId), onlineChapter);
                    }
                    chapterDto = DTO.success(cacheChapter);
                }
                return chapterDto;
            }

            @Override
            public ObservableSource<DTO<IChapter>> apply(ResultDto<TextChapter> resultDto) throws Exception {
                Observable<DTO<IChapter>> observable;
                // A success goes to one of three converters according to its tag. A failure falls
                // back to the local copy only for tag 2; otherwise every field, the tag included,
                // is copied into the returned DTO.
                if (resultDto.success()) {
                    if (hasTag(resultDto, 3)) {
                        observable = Observable.just(toOnlineChapterDto(resultDto));
                    } else if (hasTag(resultDto, 2)) {
                        observable = Observable.just(toCheckedChapterDto(resultDto));
                    } else {
                        observable = Observable.just(toChapterDto(resultDto));
                    }
                } else {
                    if (hasTag(resultDto, 2)) {
                        // 有缓存的章节，http失败时使用缓存
                        TextChapter cacheChapter = chapterCache.get(0);
                        if (cacheChapter != null) {
                            cacheChapter.setChapterInfo(chapterInfo);
                            return Observable.just(DTO.success((IChapter) cacheChapter));
                        }
                    }
                    DTO<IChapter> chapterDto = new DTO<IChapter>(resultDto.errorType);
                    chapterDto.data = resultDto.data;
                    chapterDto.httpCode = resultDto.httpCode;
                    chapterDto.returnCode = resultDto.returnCode;
                    chapterDto.message = resultDto.message;
                    chapterDto.exp = resultDto.exp;
                    chapterDto.tag = resultDto.tag;
                    observable = Observable.just(chapterDto);
                }
                return observable;
            }
        });
    }

    public Observable<DTO<BookRecommendation>> fetchRecommendation(IBook book) {
        return BookApi.fetchRecommendation(book.getBookId(), null)
                .flatMap(new Function<ResultDto<BookRecommendation>, ObservableSource<DTO<BookRecommendation>>>() {
                    @Override
                    public ObservableSource<DTO<BookRecommendation>> apply(ResultDto<BookRecommendation> recDto) throws Exception {
                        // copy turns the network ResultDto into the DTO type that callers of this
                        // repository receive.
                        return Observable.just(recDto.copy());
                    }
                });
    }


}
