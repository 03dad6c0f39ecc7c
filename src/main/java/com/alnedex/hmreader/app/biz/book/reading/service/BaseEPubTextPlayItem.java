/*
 * Plays one EPUB chapter (spine) of a book through a TTS player and reports progress as local
 * broadcasts. preparePlay runs an Rx chain that prepares the book, parses and flattens the
 * catalog, checks whether the chapter must be bought, parses the spine into paragraph elements and
 * builds a play string together with two offset mapper lists. It then starts the player at a
 * converted offset. updateSentenceProgress uses the same mappers to turn player ranges back into
 * text and listen positions, updates the catalog item, the notification and the book progress, and
 * broadcasts them. Chapter advance runs playNextChapter, then playSpine, then spineReady, then
 * prepareAndPlay. A service transaction id captured at the start of each chain drops results once
 * a newer transaction has begun.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.EPubError;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.config.ShortcutEntranceConfig;
import com.alnedex.hmreader.app.biz.converter.bean.EPubPlayContent;
import com.alnedex.hmreader.app.biz.converter.bean.RangeMapper;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookLoader;
import com.alnedex.hmreader.app.biz.converter.playback.CatalogLocator;
import com.alnedex.hmreader.app.biz.converter.text.TextConverter;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase3.BuyInfoPresenter;
import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.common.cache.BookCache;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Play item bound to one book and a current spine index; the index moves only through playSpine on
 * success and through the item merger.
 */
public abstract class BaseEPubTextPlayItem extends BasePlayerService {
    private static final String TAG = "BaseEPubTextPlayItem";

    /**
     * Set once in the constructor; isValid only checks that it is non-null.
     */
    private IBook book;
    /* 当前播放的文本段落的索引 */
    protected int spineIndex;
    /**
     * Replaced by the item merger and by updateBookData, so later calls may read a different book
     * object than the constructor opened.
     */
    protected StreamEPubBook epubBook;
    /**
     * Null until the first successful preparation; playByPercent returns -1 and playFromOffset
     * starts a full preparation while it is null.
     */
    private String playText;
    /**
     * Produced together with playText by buildPlayText; mapOffset turns play-string offsets into
     * text offsets, and revertOffset turns them back.
     */
    private List<RangeMapper> textMappers;
    /**
     * Same role as textMappers but for listen offsets; used when the caller passes isListenOffset.
     */
    private List<RangeMapper> listenMappers;
    /**
     * Built for one chapter, identified by catalogMap.chapterIndex; refreshCatalog rebuilds it
     * when asked about another spine.
     */
    private CatalogLocator catalogMap;
    /**
     * Time of the last catalog-item change, used as a 1000 ms throttle by updateCurrentItem; seeks
     * reset it to 0 so the next progress update is not throttled.
     */
    private long lastSeekTime = 0;
    private EPubCatalogItem currentCatalogItem = null;
    /**
     * Filled only by the charge presenter callback; once set, preparePlay returns 0 without
     * calling player.play, and the value is passed to needBuyChapter and to buy intents.
     */
    private EpubChargeInfo chargeInfo;
    private BuyInfoPresenter chargePresenter;
    /**
     * Text offset of the latest sentence progress, after mapping; it drives the notification title
     * and getCurrentOffset.
     */
    protected int sentenceOffset;

    private static final String[] INLINE_TAGS = {
            "span", "strong", "b", "em", "i", "strike"
    };

    /**
     * True while a preparePlay or playSpine chain is running and cleared in doFinally;
     * playFromOffset refuses to seek while it is set, and isRemote reports it.
     */
    private boolean preparing = false;

    /**
     * The constructor opens the book before setupChargePresenter runs, because the presenter is
     * created only for a particular book status.
     */
    protected BaseEPubTextPlayItem(IBook book, int spineIndex) {
        this.book = book;
        this.spineIndex = spineIndex;
        int bookType = book.getType();
        File file;
        boolean exists = true;
        int status = 2;
        // Type 4 is treated as a LocalBook and taken from the cache by its path; every other type
        // is opened from the files kept under its book id.
        if (bookType == 4) {
            epubBook = BookCache.getBook(((LocalBook) this.book).getPath());
        } else {
            file = FileManager.getEpubFile(true, this.book.getBookId());
            // When the file from getEpubFile(true, ...) is missing, the other file is used
            // instead, and the status becomes 1 with exists passed as false; otherwise the status
            // stays 2.
            if (!file.exists()) {
                file = FileManager.getEpubFile(false, this.book.getBookId());
                status = 1;
                exists = false;
            }
            epubBook = BookCache.openBook((Book) this.book, file.getAbsolutePath(), exists);
        }
        // Written before setupChargePresenter, which reads it; a local book also gets status 2
        // here.
        epubBook.setBookStatus(status);
        setupChargePresenter();
    }

    /**
     * Runs only for Book instances with status 2. The callback ignores info for another book
     * object and any info that arrives while playing. Otherwise it stores the charge info, stops
     * playback if this item is the player's current item, and broadcasts a buy request for the
     * current spine.
     */
    private void setupChargePresenter() {
        if (book instanceof Book && epubBook.getBookStatus() == 2) {
            chargePresenter = new BuyInfoPresenter((Book) book);
            chargePresenter.attachView(new BuyInfoPresenter.BuyInfoView() {
                @Override
                public void showChargeInfo(Book b, EpubChargeInfo chargeInfo) {
                    if (book != b || isPlaying()) {
                        return;
                    }
                    BaseEPubTextPlayItem.this.chargeInfo = chargeInfo;
                    PlayerService player = HMApp.getPlayer();
                    if (player != null) {
                        if (player.getPlayItem() == BaseEPubTextPlayItem.this) {
                            player.stopPlayback();
                        }
                    }
                    buyChapter(spineIndex);
                }
            });
        }
    }

    public EPubCatalogItem getCurrentCatalogItem() {
        return currentCatalogItem;
    }

    @Override
    public boolean isValid() {
        return book != null;
    }

    /**
     * Adds a chapter broadcast after the base call; fromBegin travels as "key.switched", and the
     * offset is the text offset within the chapter.
     */
    @Override
    public void sendPlayChapter(Service service, int offset, boolean fromBegin) {
        super.sendPlayChapter(service, offset, fromBegin);
        Intent broadcast = new Intent("action.play.chapter");
        broadcast.putExtra("book.type", getBookType());
        broadcast.putExtra("book.id", book.getBookId());
        broadcast.putExtra("spine.index", spineIndex);
        broadcast.putExtra("key.switched", fromBegin);
        broadcast.putExtra("player.type", 2);
        broadcast.putExtra("key.text.chapter.offset", offset);
        LocalBroadcastManager.getInstance(service).sendBroadcast(broadcast);
    }

    /**
     * Drops the cached locator when it belongs to another chapter; for example, a locator for
     * chapter 3 asked about spine 4 is rebuilt from parseCatalogIndex(4).
     */
    private void refreshCatalog(int spineIndex) {
        if (catalogMap != null) {
            if (spineIndex != catalogMap.chapterIndex) {
                catalogMap = null;
            }
        }
        if (catalogMap == null) {
            catalogMap = CatalogLocator.create(spineIndex, epubBook.parseCatalogIndex(spineIndex));
        }
    }

    /**
     * 更新当前播放的目录项
     *
     * @return 目录项发生变化时返回true
     */
    private boolean updateCurrentItem(int chapterIndex, int charOffset) {
        // Inside the throttle window no lookup happens; for example, after a change at t=5000 a
        // call at t=5800 returns false, and one at t=6100 looks the item up.
        long curtime = System.currentTimeMillis();
        if (curtime - lastSeekTime < 1000) {
            return false;
        }
        if (catalogMap != null) {
            EPubCatalogItem item = catalogMap.findItem(chapterIndex, charOffset);
            // Only a non-null item different from the current one counts as a change and restarts
            // the throttle window.
            if (item != null && item != currentCatalogItem) {
                lastSeekTime = curtime;
                currentCatalogItem = item;
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the presenter to refresh charge data; any result arrives later through showChargeInfo,
     * which may stop playback.
     */
    private void checkChargeStatus() {
        if (epubBook.getBookStatus() == 2 && chargePresenter != null) {
            chargePresenter.checkBookInfo(book);
        }
    }

    /**
     * Treats the offset as a text offset, since isListenOffset is passed as false.
     */
    @Override
    public Observable<Integer> prepareAndPlay(PlayerService service, final TtsPlayer player, final int offset, final boolean isFromBegin) {
        return preparePlay(service, player, offset, false, isFromBegin);
    }

    /**
     * 1.准备书籍资源
     * 2.解析当前spine
     * 3.提取文本
     * 4.开始语音合成及播放
     */
    public Observable<Integer> preparePlay(final PlayerService service, final TtsPlayer player, final int offset, final boolean isListenOffset, final boolean isFromBegin) {
        // Emits 0 when playback started or a buy request was sent, 1 when playing is suppressed, 2
        // when the chapter has no text, and 3 on errors or an offset past the end. The transaction
        // captured here is compared in the last stage, so a newer request wins.
        final int transaction = service.getTransactionId();
        checkChargeStatus();
        preparing = true;
        Observable<EPubError> observable = epubBook.prepare();
        return observable.subscribeOn(Schedulers.io())
                .flatMap(new Function<EPubError, ObservableSource<EPubError>>() {
                    @Override
                    public ObservableSource<EPubError> apply(EPubError epubError) throws Exception {
                        // The catalog is parsed, flattened and located only on success; a failed
                        // prepare passes its error on unchanged.
                        if (epubError.success()) {
                            epubBook.parseCatalogSync();
                            EPubCatalog epub = epubBook.getCatalog();
                            if (epub != null) {
                                epub.flat();
                                refreshCatalog(spineIndex);
                            }
                        }
                        return Observable.just(epubError);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<EPubError, ObservableSource<EPubDTO<List<HMParagraph>>>>() {
                    @Override
                    public ObservableSource<EPubDTO<List<HMParagraph>>> apply(EPubError epubError) throws Exception {
                        if (epubError.success()) {
                            // Error 10 marks a chapter that must be bought; it flows through the
                            // later stages and ends in buyChapter.
                            boolean chapterChargeCheck = BookLoader.needBuyChapter(book, epubBook, spineIndex, chargeInfo);
                            if (chapterChargeCheck) {
                                return Observable.just(EPubDTO.error(10));
                            }
                            return epubBook.parseSpineContent(spineIndex);
                        }
                        return Observable.just(EPubDTO.error(epubError.getError()));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<EPubDTO<List<HMParagraph>>, ObservableSource<EPubDTO<List<HMParagraphElement>>>>() {
                    @Override
                    public ObservableSource<EPubDTO<List<HMParagraphElement>>> apply(EPubDTO<List<HMParagraph>> epubDTO) throws Exception {
                        if (epubDTO.success()) {
                            List<HMParagraph> paragraphs = epubDTO.data;
                            List<HMParagraphElement> hmParagraphElements = TextConverter.collectElements(paragraphs);
                            return Observable.just(EPubDTO.success(hmParagraphElements));
                        }
                        return Observable.just(EPubDTO.error(epubDTO.error.getError()));
                    }
                }).flatMap(new Function<EPubDTO<List<HMParagraphElement>>, ObservableSource<DTO<String>>>() {
            @Override
            public ObservableSource<DTO<String>> apply(EPubDTO<List<HMParagraphElement>> epubDTO) throws Exception {
                DTO<String> dto = new DTO<>();
                if (epubDTO.success()) {
                    // buildPlayText also stores both mapper lists, so it must run before the
                    // offset conversion in the last stage.
                    playText = buildPlayText(epubDTO.data);
                    if (StringUtils.isBlank(playText)) {
                        Logging.d(TAG, "1.没有找到文本...");
                        // Blank text becomes error type 5, which the last stage turns into result
                        // 2; spineReady then skips to the next chapter.
                        dto.errorType = 5;
                    } else {
                        dto.errorType = 0;
                        dto.data = playText;
                    }
                } else {
                    dto.errorType = epubDTO.error.getError();
                }
                return Observable.just(dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<DTO<String>, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(DTO<String> stringDTO) throws Exception {
                // Results are dropped when something is already playing or the service has moved
                // on to another transaction.
                if (isPlaying() || !service.isCurrentTransaction(transaction)) {
                    Logging.d(TAG, "do not play");
                    return Observable.just(1);
                }
                if (stringDTO.success()) {
                    Logging.d(TAG, "try to play");
                    //找到了文本
                    //播放
                    int length = stringDTO.data.length();
                    // Converts the caller's offset into a play-string offset; a result at or
                    // beyond the text length ends with code 3 instead of playing.
                    int startOffset = isListenOffset ? revertListenOffset(offset) : revertTextOffset(offset);
                    if (startOffset >= length) {
                        return Observable.just(3);
                    }
                    Logging.d(TAG, "正在播放：" + stringDTO.data);
                    Logging.d(TAG, "正在播放的文本长度：" + length);
                    // With charge info present the player is not started, yet 0 is still emitted.
                    if (chargeInfo == null) {
                        player.play(stringDTO.data, startOffset, isFromBegin);
                    }
                    return Observable.just(0);
                } else {
                    if (stringDTO.errorType == 10) {
                        buyChapter(spineIndex);
                        return Observable.just(0);
                    } else if (stringDTO.errorType == 5) {
                        return Observable.just(2);
                    } else {
                        return Observable.just(3);
                    }
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                preparing = false;
            }
        });
    }

    /**
     * The chapter index is sent 1-based as a string, so spine 4 becomes "5"; chargeInfo may be
     * null here.
     */
    private void buyChapter(int chapterIndex) {
        Intent intent = new Intent("action.buy.book");
        intent.putExtra("book.info", book);
        intent.putExtra("text.chapter.index", String.valueOf(chapterIndex + 1));
        intent.putExtra("key.epub.charge.info", chargeInfo);
        LocalBroadcastManager.getInstance(HMApp.getApp())
                .sendBroadcast(intent);
    }

    /**
     * Keeps the two mapper lists from the same build as the returned string, so offsets and text
     * stay consistent.
     */
    private String buildPlayText(List<HMParagraphElement> paragraphs) {
        EPubPlayContent playContent = TextConverter.buildPlayContent(paragraphs);
        textMappers = playContent.mTextMapperList;
        listenMappers = playContent.mListenMapperList;
        return playContent.mPlayContent;
    }

    private int revertTextOffset(int rawOffset) {
        return revertOffset(rawOffset, textMappers);
    }

    public int revertListenOffset(int rawOffset) {
        return revertOffset(rawOffset, listenMappers);
    }

    /**
     * Delegates to RangeMapper.revertMap, the reverse of mapOffset's RangeMapper.map.
     */
    private static int revertOffset(int rawOffset, List<RangeMapper> mappers) {
        return RangeMapper.revertMap(rawOffset, mappers);
    }

    private static int mapOffset(int rawOffset, List<RangeMapper> mappers) {
        return RangeMapper.map(rawOffset, mappers);
    }

    @Override
    public int playByPercent(PlayerService service, TtsPlayer player, float percent) {
        if (playText == null) {
            return -1;
        }
        lastSeekTime = 0;
        int tLen = playText.length();
        int offset = (int) (tLen * percent / 100);
        if (offset > tLen - 10) {
            offset = tLen - 10;
            offset = offset < 0 ? 0 : offset;
        }
        player.play(playText, offset, false);
        return 0;
    }

    @Override
    public int playFromOffset(PlayerService service, TtsPlayer player, int offset, boolean isListenOffset) {
        if (preparing) {
            Logging.d(TAG, "正在准备资源，不允许从新的地方开始播放");
            return -1;
        }
        Logging.d("playNewPosition", "playNewPosition");
        if (playText == null) {
            Logging.d("playNewPosition", "prepare contents");
            preparePlay(service, player, offset, isListenOffset, true)
                    .subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        } else {
            lastSeekTime = 0;
            Logging.d("playNewPosition", "正在计算进度");
            int tempOffset = isListenOffset ? revertListenOffset(offset) : revertTextOffset(offset);
            int tLen = playText.length();
            int startOffset = tempOffset > tLen - 10 ? (tLen - 10 > 0 ? (tLen - 10) : 0) : tempOffset;
            Logging.d("playNewPosition", "play");
            player.play(playText, startOffset, true);
            Logging.d("playNewPosition", "play end");
        }
        return offset;
    }

    @Override
    public Range updateSentenceProgress(Service service, TtsPlayer player, int transactionId, Range preSentenceRange, Range sentenceRange, int listenOffset, boolean writeToDB) {
        int sentenceStart = mapOffset(sentenceRange.start, textMappers);
        int sentenceEnd = mapOffset(sentenceRange.end, textMappers);
        this.sentenceOffset = mapOffset(listenOffset, textMappers);
        if (sentenceStart < 0 || sentenceEnd < 0 || sentenceOffset < 0) {
            Logging.e(TAG, "map失败");
            return null;
        }

        // A changed catalog item refreshes the foreground notification so that its title follows
        // the new section.
        if (updateCurrentItem(spineIndex, sentenceOffset)) {
            /* 如果更新了当前播放的目录项，通知栏也要更新 */
            showNotification(service, 10000, ((PlayerService) service).readingNotifier, 0);
        }

        // Progress stores the chapter 1-based along with the mapped text offset; it is persisted
        // only when writeToDB is set.
        BookProgress progress = new BookProgress(book.getBookId(), spineIndex + 1, sentenceOffset, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime());
        book.setProgress(progress);
        if (writeToDB) {
            /* 记录当前正在听的书籍 */
            ReadListenRecord.getInstance().recordBook(book);
            ShortcutEntranceConfig.getInstance().saveLastListenBook(book);
        }

        Range textSentenceRange = new Range(sentenceStart, sentenceEnd);
        Logging.d(TAG, "正在播放的文本：" + playText.substring(textSentenceRange.start, textSentenceRange.end));

        int sentenceStart2 = mapOffset(sentenceRange.start, listenMappers);
        int sentenceEnd2 = mapOffset(sentenceRange.end, listenMappers);
        mapOffset(listenOffset, listenMappers);
        Range listenSentenceRange = new Range(sentenceStart2, sentenceEnd2);
        // A length below 2 is replaced by 1, which keeps the division defined for empty text.
        int tLen = StringUtils.length(playText);
        if (tLen < 2) {
            tLen = 1;
        }
        // Rounded percent of the listen offset over the play-string length; for example, 150 of
        // 400 gives 37.5 + 0.5, which is 38, and values above 100 are clamped.
        int percent = (int) (listenOffset * 100.0f / tLen + 0.5f);
        if (percent > 100) {
            percent = 100;
        }

        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("play.text.length", getTextLength());
        intent.putExtra("book.type", getBookType());
        intent.putExtra("spine.index", spineIndex);
        intent.putExtra("player.transaction", transactionId);
        intent.putExtra("sentence.start", textSentenceRange.start);
        intent.putExtra("sentence.end", textSentenceRange.end);
        intent.putExtra("sentence.offset", sentenceOffset);
        intent.putExtra("sentence.listen.offset", listenOffset);
        intent.putExtra("sentence.start2", listenSentenceRange.start);
        intent.putExtra("sentence.end2", listenSentenceRange.end);
        intent.putExtra("player.type", 2);
        intent.putExtra("player.percent", percent);
        LocalBroadcastManager.getInstance(service)
                .sendBroadcast(intent);
        return null;
    }

    // spine解析完毕时回调
    private void spineReady(final PlayerService service, final TtsPlayer player, final boolean fromCmd, final PlayerService.PlayCallback callback, final PlaybackCallback playbackCallback) {
        // Announces the chapter at offset 0, then prepares it from text offset 0 with fromBegin
        // set.
        sendPlayChapter(service, 0, false);
        prepareAndPlay(service, player, 0, true)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // 1 does nothing, 0 shows the notification, 2 moves on to the next chapter
                        // (so empty chapters are skipped one by one), and any other code or an
                        // error reports state -1.
                        if (integer == 1) {
                            // 阻止播放
                        } else if (integer == 0) {
                            PlayerNotification notification = service.readingNotifier;
                            showNotification(service, 10000, notification, 0);
                        } else if (integer == 2) {
                            playNextChapter(service, player, fromCmd, callback, playbackCallback);
                        } else {
                            if (callback != null) {
                                callback.onStateChange(-1);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onStateChange(-1);
                        }
                    }
                });
    }

    /**
     * Parses the spine first to check that it yields content before committing the index;
     * spineReady then parses it again through prepareAndPlay. Results are dropped if playing has
     * started or the transaction changed.
     */
    @SuppressLint("CheckResult")
    private void playSpine(final int spineIndex, final PlayerService service, final TtsPlayer player, final boolean fromCmd, final PlayerService.PlayCallback callback, final PlaybackCallback playbackCallback) {
        if (isPlaying()) {
            return;
        }
        final int transaction = service.getTransactionId();
        preparing = true;
        epubBook.parseSpineContent(spineIndex).flatMap(new Function<EPubDTO<List<HMParagraph>>, ObservableSource<EPubDTO<List<HMParagraphElement>>>>() {
            @Override
            public ObservableSource<EPubDTO<List<HMParagraphElement>>> apply(EPubDTO<List<HMParagraph>> result) throws Exception {
                if (result.success()) {
                    return Observable.just(EPubDTO.success(TextConverter.collectElements(result.data)));
                } else {
                    return Observable.just(EPubDTO.error(result.error.getError()));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                preparing = false;
            }
        }).subscribe(new Consumer<EPubDTO<List<HMParagraphElement>>>() {
            @Override
            public void accept(EPubDTO<List<HMParagraphElement>> result) throws Exception {
                if (isPlaying() || !service.isCurrentTransaction(transaction)) {
                    return;
                }
                if (result.success()) {
                    // The index is committed only on success, so a failed chapter leaves the item
                    // at its previous spine.
                    BaseEPubTextPlayItem.this.spineIndex = spineIndex;
                    if (callback != null) {
                        callback.onResult(BaseEPubTextPlayItem.this.spineIndex);
                    }
                    spineReady(service, player, fromCmd, callback, playbackCallback);
                } else {
                    // A failure is reported with its code and description, broadcast through
                    // sendError, and passed on to the callback.
                    int err = result.error.getError();
                    reportNextChapterError(err + ", " + result.error.getErrorDesc());
                    sendError(service, err);
                    if (callback != null) {
                        callback.onStateChange(err);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (isPlaying() || !service.isCurrentTransaction(transaction)) {
                    return;
                }
                if (throwable != null) {
                    reportNextChapterError(throwable.getMessage());
                }
                sendError(service, -1);
                if (callback != null) {
                    callback.onStateChange(-1);
                }
            }
        });
    }

    /**
     * Returns at once while playing. A chapter that must be bought only triggers the buy broadcast
     * and returns without calling either callback.
     */
    @Override
    public void playNextChapter(PlayerService service, TtsPlayer player, boolean fromCmd, PlayerService.PlayCallback callback, PlaybackCallback playbackCallback) {
        if (isPlaying()) {
            return;
        }
        int nextSpine = spineIndex + 1;
        // At the last spine, "no next chapter" is broadcast and callback.onStart is called when a
        // callback is given, as on the other paths.
        if (nextSpine >= epubBook.getSpineCount()) {
            // 已是最后一章
            sendNoNextChapter(service, fromCmd);
            if (callback != null) {
                callback.onStart();
            }
            return;
        }
        boolean chapterChargeCheck = BookLoader.needBuyChapter(book, epubBook, nextSpine, chargeInfo);
        if (chapterChargeCheck) {
            buyChapter(nextSpine);
            return;
        }
        playSpine(nextSpine, service, player, fromCmd, callback, playbackCallback);
        // Called right after playSpine starts its asynchronous work, before its outcome is known.
        if (playbackCallback != null) {
            playbackCallback.onPlayProgress(book, nextSpine);
        }
    }

    /**
     * Runs on the UI thread after the delay. The title comes from the catalog item at the current
     * spine and sentenceOffset, or stays empty when there is none. Any throwable from building or
     * starting the notification is swallowed.
     */
    @Override
    public void showNotification(final Service service, final int notificationId, final PlayerNotification notifier, final long delay) {
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = BookReadListenActivity.buildNotificationIntent(service, book);
                    EPubCatalogItem catalogItem = epubBook.offset2CatalogItem(spineIndex, sentenceOffset);
                    String title = "";
                    if (catalogItem != null) {
                        title = catalogItem.text;
                    }
                    Notification notification = notifier.createNotification(intent, book, title);
                    service.startForeground(notificationId, notification);
                } catch (Throwable t) {
                    //ignore
                }
            }
        }, delay);
    }

    @Override
    public void sendError(Service service, int errCode) {
        Intent intent = new Intent("action.error");
        intent.putExtra("error.code", errCode);

        LocalBroadcastManager.getInstance(service)
                .sendBroadcast(intent);
    }

    @Override
    public void onStateChanged(Service service, int oldState, int newState) {
        Intent intent = new Intent("action.state.changed");
        intent.putExtra("book.type", getBookType());
        intent.putExtra("book.id", book.getBookId());
        intent.putExtra("key.old.state", oldState);
        intent.putExtra("key.cur.state", newState);
        LocalBroadcastManager.getInstance(service)
                .sendBroadcast(intent);
    }

    /**
     * byUser carries the fromCmd flag given to playNextChapter.
     */
    public void sendNoNextChapter(Service service, boolean byUser) {
        Intent intent = new Intent("action.no.next.chapter");
        intent.putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(service)
                .sendBroadcast(intent);
    }

    @Override
    public IBook getBook() {
        return book;
    }

    /**
     * The merger accepts a StreamEPubBook to replace the book, an Integer to set the spine, or a
     * BookPosition to set both. Each case re-announces the chapter at offset 0, and any other
     * extra returns false.
     */
    @Override
    public PlayerService.ItemMerger createItemState(Object extra) {
        return new PlayerService.ItemMerger() {
            @Override
            public boolean merge(Service service, PlayItem oldItem, Object extra) {
                if (extra instanceof StreamEPubBook) {
                    epubBook = (StreamEPubBook) extra;
                    sendPlayChapter(service, 0, false);
                } else if (extra instanceof Integer) {
                    int spineIndex = (int) extra;
                    BaseEPubTextPlayItem.this.spineIndex = spineIndex;
                    sendPlayChapter(service, 0, false);
                } else if (extra instanceof BookPosition) {
                    BookPosition pos = (BookPosition) extra;
                    BaseEPubTextPlayItem.this.epubBook = pos.book;
                    BaseEPubTextPlayItem.this.spineIndex = pos.spineIndex;
                    sendPlayChapter(service, 0, false);
                } else {
                    return false;
                }
                return true;
            }
        };
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    @Override
    public int getTextLength() {
        return StringUtils.length(playText);
    }

    @Override
    public int getCurrentOffset() {
        return sentenceOffset;
    }

    /**
     * Swaps the book only for the same book id, and only when the current status is not 2 and the
     * new one is not 1; for example, a current book with status 1 is replaced by a new one with
     * status 2.
     */
    public void updateBookData(IBook book, StreamEPubBook epubBook) {
        if (book == null || epubBook == null) {
            return;
        }
        if (!TextUtils.equals(book.getBookId(), this.book.getBookId())) {
            return;
        }
        if (this.epubBook.getBookStatus() == 2
                || epubBook.getBookStatus() == 1) {
            return;
        }
        this.epubBook = epubBook;
    }

    /**
     * Forwards to the player's current item only when it is an EPUB text item; otherwise nothing
     * happens.
     */
    public static void updateCurrentBook(IBook book, StreamEPubBook epubBook) {
        PlayerService service = HMApp.getPlayer();
        if (service == null) {
            return;
        }
        PlayItem playItem = service.getPlayItem();
        if (playItem == null) {
            return;
        }
        if (!(playItem instanceof BaseEPubTextPlayItem)) {
            return;
        }
        ((BaseEPubTextPlayItem) playItem).updateBookData(book, epubBook);
    }

    public static final boolean isTextPlayItem(PlayItem item) {
        return item != null
                && item instanceof BaseEPubTextPlayItem;
    }

    /**
     * Reports the preparing flag rather than anything about where the content lives.
     */
    @Override
    public boolean isRemote() {
        return preparing;
    }

    /**
     * Two items match when they have the same book id and the same spine index.
     */
    @Override
    public boolean isSameItem(PlayItem item) {
        if (item instanceof BaseEPubTextPlayItem) {
            IBook newBook = item.getBook();
            if (newBook != null &&
                    book != null &&
                    TextUtils.equals(newBook.getBookId(), book.getBookId()) &&
                    ((BaseEPubTextPlayItem) item).getSpineIndex() == spineIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Payload for the item merger that moves the item to another book object and spine in one
     * step.
     */
    public static final class BookPosition {
        public StreamEPubBook book;
        public int spineIndex;

        public BookPosition(StreamEPubBook book, int spineIndex) {
            this.book = book;
            this.spineIndex = spineIndex;
        }
    }
}
