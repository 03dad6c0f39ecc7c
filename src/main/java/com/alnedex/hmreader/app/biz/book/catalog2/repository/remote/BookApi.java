/*
 * Wraps the book-related server calls as RxJava Observables that emit ResultDto results. Most
 * requests are built with HttpRequest and sent through RequestManager2. Catalog and chapter
 * loading take two steps: a first request returns metadata, then HttpUrlConnectionObservable
 * downloads the file it points to. That file is gunzipped, or for chapters decrypted and then
 * gunzipped, and mapped into the result type. Raw text downloads share a static URL-keyed
 * LruCache, which putCache, clearCache and requestWithCache all touch.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote;

import android.support.annotation.Keep;
import android.util.Base64;
import android.util.LruCache;

import com.iflytek.lab.util.GzipUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogObj;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.PassthroughKeyMapper;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.catalogparse.CatalogResponseMapper;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendReturn;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.BookDetailParser;
import com.alnedex.hmreader.app.biz.converter.json.DownloadInfoParser;
import com.alnedex.hmreader.app.biz.converter.json.TextChapterParser;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable;
import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable.BodyDecoder;
import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable.ResponseParser;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BookApi {

    /**
     * Shared by every raw request and keyed by URL alone; with LruCache's default sizing the limit
     * of 100 counts entries, not bytes.
     */
    private static LruCache<String, String> cache = new LruCache<String, String>(100);

    /**
     * Fills in each chapter's book id, 1-based index and neighbour ids in place. A null neighbour
     * leaves that field unset. Example: ids 10, 20, 30 give the middle chapter index "2", previous
     * "10" and next "30".
     */
    public static void linkChapters(ICatalog catalog, String bookId) {
        // An empty or null catalog list leaves the catalog untouched.
        if (ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        //设置书籍信息
        for (int i = 0; i < catalog.size(); i++) {
            // Every entry must be a TextChapterInfo, or the cast throws ClassCastException.
            TextChapterInfo chapter = (TextChapterInfo) catalog.get(i);
            chapter.setBookId(bookId);
            chapter.setChapterIndex(String.valueOf(i + 1));
            if (i == 0) {
                // -1 marks that there is no previous chapter; the last chapter gets the same value
                // for next below.
                chapter.setPreChapterId(String.valueOf(-1));
            } else if (catalog.get(i - 1) != null) {
                chapter.setPreChapterId(String.valueOf(catalog.get(i - 1).getChapterId()));
            }
            if (i == catalog.size() - 1) {
                chapter.setNextChapterId(String.valueOf(-1));
            } else if (catalog.get(i + 1) != null) {
                chapter.setNextChapterId(String.valueOf(catalog.get(i + 1).getChapterId()));
            }
        }
    }

    /**
     * Asks the catalog endpoint for the file URL and volume type, downloads and parses that file,
     * and wraps the parsed catalog in a TextCatalogObj.
     */
    public static Observable<ResultDto<TextCatalogObj>> loadCatalog(final IBook book, final Object tag) {
        Logging.d("BookRepository", "开始从网络加载书籍" + book.desc() + "目录url");
        return fetchCatalogUrl(book.getBookId(), tag)
                .flatMap(new Function<ResultDto<TextCatalogUrlResp>, ObservableSource<ResultDto<CatalogPayload>>>() {
                    @Override
                    public ObservableSource<ResultDto<CatalogPayload>> apply(ResultDto<TextCatalogUrlResp> resultDto) throws Exception {
                        Observable<ResultDto<CatalogPayload>> obs;
                        // The file is fetched only when the first call succeeded and the volume
                        // type is 0, 1 or 2.
                        if (resultDto.success() && resultDto.data.isVolumeValid()) {
                            String url = AppConfigHelper.resolveFastdfsUrl(resultDto.data.url);
                            Logging.d("BookRepository", "开始从网络加载书籍" + book.desc() + "目录，目录地址：" + url);
                            int volume = resultDto.data.volume;
                            BodyDecoder decoder = HttpUrlConnectionObservable.gzipDecoder();
                            // The mapper gets the whole URL response, the book id and the volume
                            // type so the file can be parsed according to its volume layout.
                            CatalogResponseMapper mapper = new CatalogResponseMapper(resultDto.data, book.getBookId(), volume);
                            obs = new HttpUrlConnectionObservable(url, mapper, decoder, tag);
                        } else {
                            // A success carrying an unknown volume, for example 3, is turned into
                            // business error "-9999" with error type 3, so callers see a failure.
                            if (resultDto.success()) {
                                Logging.e("BookApi", "不认识的volume参数：" + resultDto.data.volume);
                                resultDto.setBusiError("-9999", "参数错误");
                                resultDto.setErrorType(3);
                            }
                            // Failures reach the next stage as an already-built result instead of
                            // a network call, so both branches emit the same type.
                            obs = Observable.just(ResultDto.fromDto(resultDto.copyExtInfo()));
                        }
                        return obs;
                    }
                })
                .flatMap(new Function<ResultDto<CatalogPayload>, ObservableSource<ResultDto<TextCatalogObj>>>() {
                    @Override
                    public ObservableSource<ResultDto<TextCatalogObj>> apply(ResultDto<CatalogPayload> response) throws Exception {
                        // copy2 carries the status over; rawBody is copied separately so the
                        // downloaded body stays available to the caller.
                        ResultDto<TextCatalogObj> result = response.copy2();
                        result.rawBody = response.rawBody;
                        if (response.success()) {
                            result.data = new TextCatalogObj();
                            // The load time is stamped on the catalog object, and data type 2 tags
                            // it as loaded from the network by this path.
                            result.data.mTime = System.currentTimeMillis();
                            result.data.mCatalog = response.data.catalog;
                            result.data.mUrl = response.data.response.url;
                            result.data.mDataType = 2;
                        }
                        return Observable.just(result);
                    }
                });
    }

    /**
     * Carries the URL response together with the parsed catalog, so the last stage can record the
     * URL the catalog came from.
     */
    public static class CatalogPayload {
        public TextCatalogUrlResp response;
        public TextCatalog catalog;
    }

    /**
     * The response's "data" node is parsed into a TextCatalogUrlResp.
     */
    public static Observable<ResultDto<TextCatalogUrlResp>> fetchCatalogUrl(String bookId, Object tag) {
        String url = UrlConfig.getCatalogAddress();
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(url)
                .addParam("bookId", bookId)
                .setDataNodeName("data")    //解析data结点
                .setTimeout(3600);
        return RequestManager2.getInstance().requestRx(request, TextCatalogUrlResp.class, tag);
    }

    /**
     * Same pipeline as loadCatalog, but it starts from a URL response the caller already holds,
     * which skips the first request.
     */
    public static Observable<ResultDto<TextCatalogObj>> loadCatalogFromResp(final IBook book, final TextCatalogUrlResp resp, final Object tag) {
        Logging.d("BookRepository", "开始从网络加载书籍" + book.desc() + "目录url");
        return Observable.just(DTO.success(resp))
                .flatMap(new Function<DTO<TextCatalogUrlResp>, ObservableSource<ResultDto<CatalogPayload>>>() {
                    @Override
                    public ObservableSource<ResultDto<CatalogPayload>> apply(DTO<TextCatalogUrlResp> dto) throws Exception {
                        Observable<ResultDto<CatalogPayload>> obs;
                        if (dto.success() && dto.data.isVolumeValid()) {
                            String url = AppConfigHelper.resolveFastdfsUrl(dto.data.url);
                            Logging.d("BookRepository", "开始从网络加载书籍" + book.desc() + "目录，目录地址：" + url);
                            int volume = dto.data.volume;
                            BodyDecoder decoder = HttpUrlConnectionObservable.gzipDecoder();
                            // The mapper is given the resp argument itself.
                            CatalogResponseMapper mapper = new CatalogResponseMapper(resp, book.getBookId(), volume);
                            obs = new HttpUrlConnectionObservable(url, mapper, decoder, tag);
                        } else {
                            if (dto.success()) {
                                Logging.e("BookApi", "不认识的volume参数：" + dto.data.volume);
                                dto.setBusiError("-9999", "参数错误");
                                dto.setErrorType(3);
                            }
                            obs = Observable.just(ResultDto.fromDto(dto.copyExtInfo()));
                        }
                        return obs;
                    }
                })
                .flatMap(new Function<ResultDto<CatalogPayload>, ObservableSource<ResultDto<TextCatalogObj>>>() {
                    @Override
                    public ObservableSource<ResultDto<TextCatalogObj>> apply(ResultDto<CatalogPayload> response) throws Exception {
                        ResultDto<TextCatalogObj> result = response.copy2();
                        result.rawBody = response.rawBody;
                        if (response.success()) {
                            result.data = new TextCatalogObj();
                            result.data.mTime = System.currentTimeMillis();
                            result.data.mCatalog = response.data.catalog;
                            result.data.mUrl = response.data.response.url;
                            result.data.mDataType = 2;
                        }
                        return Observable.just(result);
                    }
                });
    }

    /**
     * fetch chapter from server
     */
    private static Observable<ResultDto<TextChapter>> fetchChapter(final Book book, int chapterId, String chapterIndex, Object tag) {
        // Returns chapter metadata, such as file URL, secret key and pay details, rather than the
        // text. The "cs" parameter sends the charge switch from the current app config.
        String url = UrlConfig.getChapterAddress();
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(url)
                .addParam("bookId", book.getBookId())
                .addParam("chapterId", chapterId)
                .addParam("cs", AppConfigHelper.getConfigInfo().getChargeSwitch())
                .setDataNodeName("data")    //解析data节点
                .setParser(TextChapterParser.class);    //解析
        return RequestManager2.getInstance().requestRx(request, TextChapter.class, tag);
    }

    /**
     * Fetches chapter metadata only and stamps it with the book id, chapter id and index without
     * downloading the text.
     */
    public static Observable<ResultDto<TextChapter>> loadChapter(final Book book, final int chapterId, final String chapterIndex, Object tag) {
        return fetchChapter(book, chapterId, chapterIndex, tag)
                .flatMap(new Function<ResultDto<TextChapter>, ObservableSource<ResultDto<TextChapter>>>() {
                    @Override
                    public ObservableSource<ResultDto<TextChapter>> apply(ResultDto<TextChapter> textChapterResultDto) throws Exception {
                        // Runs on failures too, so setExtInfo is handed whatever data the failed
                        // result holds.
                        TextChapter.setExtInfo(textChapterResultDto.data, book.getBookId(), chapterId, chapterIndex);
                        return Observable.just(textChapterResultDto);
                    }
                });
    }

    /**
     * Returns null for a blank key, otherwise a decoder that derives the AES key from keyData on
     * each decode call.
     */
    public static BodyDecoder createDecryptor(final String keyData) {
        if (StringUtils.isBlank(keyData)) return null;
        return new BodyDecoder() {
            @Override
            public void setContentType(String contentType) {
                //no impl
            }

            @Override
            public String decode(byte[] data) throws Exception {
                // Byte 0 is the length of the first key part, byte 1 the length of a skipped gap
                // that follows it, and the key ends with all bytes after the gap.
                byte[] keyBytes = Base64.decode(keyData, Base64.DEFAULT);
                if (keyBytes == null || keyBytes.length < 3) {
                    throw new IllegalArgumentException("invalid key data");
                }
                byte seg1 = keyBytes[0], seg2 = keyBytes[1], seg3 = keyBytes[2];
                // Negative lengths, or a header plus both parts longer than the array, raise
                // IllegalArgumentException before any copying.
                if (seg1 < 0 || seg2 < 0 || 3 + seg1 + seg2 > keyBytes.length) {
                    throw new IllegalArgumentException("invalid key data");
                }
                // Example: 40 bytes with seg1 = 5 and seg2 = 8 give a 29-byte key. Bytes 3 to 7
                // are copied, bytes 8 to 15 are skipped, and bytes 16 to 39 follow.
                byte[] bytes = new byte[keyBytes.length - 3 - seg2];
                System.arraycopy(keyBytes, 3, bytes, 0, seg1);
                System.arraycopy(keyBytes, 3 + seg1 + seg2, bytes, seg1, bytes.length - seg1);
                // AES accepts only 16, 24 or 32 key bytes; any other derived length makes
                // cipher.init throw.
                SecretKeySpec skeySpec = new SecretKeySpec(bytes, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                // The body must be decrypted before it is gunzipped; the result is read as UTF-8.
                byte[] plainBytes = cipher.doFinal(data);
                byte[] ungzip = GzipUtils.unGzip(plainBytes);
                return new String(ungzip, "UTF-8");
            }
        };
    }

    /**
     * Writes the downloaded text into the chapter object it was given and returns that same
     * instance.
     */
    private static ResponseParser<TextChapter> contentCallback(TextChapter chapter) {
        final TextChapter finalChapter = chapter;
        return new ResponseParser<TextChapter>() {
            @Override
            public TextChapter parse(String response) {
                finalChapter.setContent(response);
                return finalChapter;
            }
        };
    }

    /**
     * Fetches chapter metadata and, for chapters that are not pay chapters, downloads and decrypts
     * the text into that same TextChapter.
     */
    public static Observable<ResultDto<TextChapter>> loadChapterContent(final IBook book, final int chapterId, final String chapterIndex, final Object tag) {
        // Callers must pass a Book, or the cast throws ClassCastException.
        Observable<ResultDto<TextChapter>> obs = fetchChapter((Book) book, chapterId, chapterIndex, tag)
                .flatMap(new Function<ResultDto<TextChapter>, ObservableSource<ResultDto<TextChapter>>>() {
                    @Override
                    public ObservableSource<ResultDto<TextChapter>> apply(ResultDto<TextChapter> resultDto) throws Exception {
                        Observable<ResultDto<TextChapter>> obs;
                        if (resultDto.success()) {
                            resultDto.data.setChapterIndex(chapterIndex);
                            TextChapter chapter = resultDto.data;
                            TextChapter.setExtInfo(chapter, book.getBookId(), chapterId, chapterIndex);
                            // For pay chapters only the metadata is emitted and no text is
                            // downloaded.
                            if (TextChapter.isPayChapter(book, resultDto.data)) {
                                obs = Observable.just(resultDto);
                            } else {
                                String url = chapter.fileUrl;
                                // A blank secret key means null is passed as the decoder.
                                BodyDecoder decryptor = createDecryptor(chapter.secretKey);
                                ResponseParser<TextChapter> parser = contentCallback(chapter);
                                obs = new HttpUrlConnectionObservable<>(url, parser, decryptor, tag);
                            }
                        } else {
                            // Any failed metadata call becomes error "-9999" with error type 3,
                            // whatever error it first carried.
                            resultDto.errorType = 3;
                            resultDto.setBusiError("-9999", "请求章节出错");
                            obs = Observable.just(resultDto);
                        }
                        return obs;
                    }
                });
        return obs;
    }

    /**
     * Recommendations for one book, parsed from the whole response as a BookRecommendation.
     */
    public static Observable<ResultDto<BookRecommendation>> fetchRecommendation(String bookId, Object tag) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .addParam("bookId", bookId)
                .setUrl(UrlConfig.getRecommendUrl());
        return RequestManager2.getInstance().requestRx(request, BookRecommendation.class, tag);
    }

    /**
     * Always asks for the first page of up to 100 recommendations in the given top-level category.
     */
    public static Observable<ResultDto<BookRecommendReturn>> loadRecommendations(String userId, String categoryId, Object tag) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getGuessYouLikeUrl())
                .addParam("userId", userId)
                .addParam("firstCategoryId", categoryId)
                .addParam("pageNum", "1")
                .addParam("pageSize", "100");
        return RequestManager2.getInstance().requestRx(request, BookRecommendReturn.class, tag);
    }

    /**
     * 拉取书籍详情
     */
    public static Observable<ResultDto<BookDetailInfo>> fetchBookDetail(String userId, String bookId, Object tag) {
        // Book detail is parsed by BookDetailParser and sends the same charge switch as the
        // chapter request.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getBookInfoUrl())
                .addParam("userId", userId)
                .addParam("bookId", bookId)
                .addParam("cs", AppConfigHelper.getConfigInfo().getChargeSwitch())
                .setParser(BookDetailParser.class)
                .setTimeout(30);
        return RequestManager2.getInstance().requestRx(request, BookDetailInfo.class, tag);
    }

    /**
     * 拿到下载信息
     */
    private static Observable<ResultDto<EpubDownloadInfo>> fetchDownloadInfo(final Book book, int dlType, Object tag) {
        // The request is built and configured first, then passed on; the "type" parameter sends
        // dlType unchanged.
        HttpRequest request = HttpRequest.create();
        request.useGet()
                .setUrl(UrlConfig.getPublicationAddress())
                .addParam("bookId", book.bookId)
                .addParam("type", dlType)
                .setDataNodeName("data")
                .setParser(DownloadInfoParser.class);
        return RequestManager2.getInstance().requestRx(request, EpubDownloadInfo.class, tag);
    }

    /**
     * On success the book id is written into the download info, which makes later steps
     * independent of the request.
     */
    public static Observable<ResultDto<EpubDownloadInfo>> loadDownloadInfo(final Book book, int dlType, Object tag) {
        Observable<ResultDto<EpubDownloadInfo>> obs = fetchDownloadInfo(book, dlType, tag)
                .flatMap(new Function<ResultDto<EpubDownloadInfo>, ObservableSource<ResultDto<EpubDownloadInfo>>>() {
                    @Override
                    public ObservableSource<ResultDto<EpubDownloadInfo>> apply(ResultDto<EpubDownloadInfo> resultDto) throws Exception {
                        if (resultDto.success()) {
                            resultDto.data.bookId = book.getBookId();
                        }
                        return Observable.just(resultDto);
                    }
                });
        return obs;
    }

    @Keep
    public static class TextCatalogUrlResp {

        public static final int VOL_TYPE_CHAPTER = 0;
        public static final int VOL_TYPE_VOLUME = 1;
        public static final int VOL_TYPE_CE = 2;

        //从接口返回的url，文件存储地址
        public String url;

        //文件类别
        public int volume;

        /**
         * Accepts only the three declared volume types; any other value makes the catalog loaders
         * report an error.
         */
        public boolean isVolumeValid() {
            return NumberUtils.isIn(volume, VOL_TYPE_CHAPTER, VOL_TYPE_VOLUME, VOL_TYPE_CE);
        }


    }

    /**
     * Lets callers seed the shared cache, so a later requestWithCache for that URL returns this
     * value without a request.
     */
    public static void putCache(String key, String value) {
        cache.put(key, value);
    }

    /**
     * Fetches the URL with no extra headers, through the cache and the HTML decoder.
     */
    public static Observable<ResultDto<String>> fetchRaw(String url, String tag) {
        return requestRaw(url, null, tag);
    }

    /**
     * The params map is sent as request headers, not query parameters.
     */
    public static Observable<ResultDto<String>> requestRaw(String url, Map<String, String> params, String tag) {
        return requestWithCache(url, params, HttpUrlConnectionObservable.htmlDecoder(), tag);
    }

    /**
     * Any Throwable from eviction is swallowed, so clearing never fails the caller.
     */
    public static final void clearCache() {
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (Throwable ignored) {
            }
        }
    }


    /**
     * Serves a cached body when one exists; otherwise it downloads on the IO scheduler and caches
     * successful, non-blank bodies.
     */
    public static Observable<ResultDto<String>> requestWithCache(final String url, Map<String, String> params, BodyDecoder decoder, String tag) {
        // Only the URL is the key, so two requests with different headers share one entry.
        final String content = cache.get(url);
        // A blank cached value counts as a miss and triggers a download.
        if (StringUtils.isNotBlank(content)) {
            return Observable.just(ResultDto.fromDto(DTO.success(content)));
        } else {
            HttpUrlConnectionObservable<String> obs = new HttpUrlConnectionObservable<String>(url, PassthroughKeyMapper.getInstance(), decoder, tag);
            obs.setRequestHeaders(params);
            return obs.subscribeOn(Schedulers.io()).flatMap(new Function<ResultDto<String>, ObservableSource<ResultDto<String>>>() {
                @Override
                public ObservableSource<ResultDto<String>> apply(ResultDto<String> stringResultDto) throws Exception {
                    // Failed or blank responses are not cached, so the next call tries the network
                    // again.
                    if (stringResultDto.success() && StringUtils.isNotBlank(stringResultDto.data)) {
                        cache.put(url, stringResultDto.data);
                    }
                    return Observable.just(stringResultDto);
                }
            });
        }
    }
}
