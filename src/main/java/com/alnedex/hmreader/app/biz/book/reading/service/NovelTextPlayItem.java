/*
 * Drives text-to-speech playback of one chapter of a book together with its catalog. Each play
 * method rebuilds the spoken text as a catalog title, a newline and the chapter content. It then
 * starts the TtsPlayer at a character offset into that text and records the offset.
 * updateSentenceProgress saves reading progress and broadcasts the sentence bounds and a percent.
 * playNextChapter looks up the following catalog entry and fetches its content, then either raises
 * a purchase broadcast or swaps the chapter field and starts it through sendPlayChapter and
 * prepareAndPlay. A transaction id taken from the service is checked before acting on asynchronous
 * results, so stale results do not disturb newer playback.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.catalog.CatalogListener;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.config.ShortcutEntranceConfig;
import com.alnedex.hmreader.app.player.TtsPlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class NovelTextPlayItem extends BasePlayerService {

    /**
     * Its id keys saved progress and the comparison in isSameItem, and its progress is overwritten
     * by updateSentenceProgress and onStateChanged.
     */
    private IBook book;

    /**
     * Indexed by the chapter's parsed index: position index - 1 supplies the title, position index
     * the next chapter, and positions from index onward are prefetched.
     */
    private ICatalog catalog;

    /**
     * Replaced by playNextChapter after a successful non-paid fetch, and by the merger built in
     * restorerFor.
     */
    private IChapter chapter;

    /**
     * Title, newline and content as last handed to the player; every offset sent to the player or
     * broadcast counts from its start, title included.
     */
    private String playText;

    /**
     * Its length plus one for the newline is broadcast, so listeners can subtract it from offsets
     * to get positions within the chapter content.
     */
    private String chapterTitle;

    /**
     * Latest character offset into playText, set when playback starts and on each progress update,
     * and reported by getCurrentOffset.
     */
    private int offset;

    NovelTextPlayItem(IBook book, ICatalog catalog, IChapter chapter) {
        this.book = book;
        this.catalog = catalog;
        this.chapter = chapter;
        // An invalid combination throws only in debug builds; release builds log it and keep the
        // values, and isValid then reports false.
        if (null == book || null == catalog || catalog.size() <= 0 || null == chapter) {
            if (IflyHelper.isDebug()) {
                throw new IllegalArgumentException("null == book || ListUtils.isEmpty(catalog) || null == chapter");
            } else {
                Logging.e("NovelTextPlayItem", "null == book || ListUtils.isEmpty(catalog) || null == chapter");
            }
        }
    }

    @Override
    public int getBookType() {
        // Same type value that PlayItemFactory tests to build this class; it is also sent as the
        // book.type extra.
        return 1;
    }

    @Override
    public boolean isValid() {
        return null != book && null != catalog && ListUtils.isNotEmpty(catalog.getCatalog()) && null != chapter;
    }

    @Override
    public void sendPlayChapter(Service service, int offset, boolean byUser) {
        super.sendPlayChapter(service, offset, byUser);
        // Player type 2 is also sent with every sentence progress broadcast from this class.
        Intent intent = new Intent("action.play.chapter")
                .putExtra("book.type", getBookType())
                .putExtra("chapter", chapter.getChapterInfo())
                .putExtra("key.switched", byUser)
                .putExtra("player.type", 2)
                .putExtra("key.text.chapter.offset", offset);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Returns the catalog entry at position chapterIndex - 1, used as the chapter title; index "3"
     * gives position 2, while "1", "0" or an unparsable index give null.
     */
    private ICatalogItem getPreviousItem() {
        if (null != chapter) {
            ICatalogItem curItem = null;
            int curItemIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1) - 1;
            if (curItemIndex >= 0) {
                curItem = (ICatalogItem) ListUtils.getItem(catalog.getCatalog(), curItemIndex);
            }
            return curItem;
        }
        return null;
    }

    /**
     * Returns the catalog entry at position chapterIndex, which playNextChapter fetches as the
     * following chapter; for index "3" that is position 3, one past the title entry. An index of 0
     * or below gives null, which becomes error type 5.
     */
    private ICatalogItem getCurrentItem() {
        if (null != chapter) {
            ICatalogItem curItem = null;
            int curItemIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1);
            if (curItemIndex > 0) {
                curItem = (ICatalogItem) ListUtils.getItem(catalog.getCatalog(), curItemIndex);
            }
            return curItem;
        }
        return null;
    }

    @Override
    public Observable<Integer> prepareAndPlay(final PlayerService service, final TtsPlayer player, final int offset, final boolean playImmediately) {
        // Captured before subscribing so the emitter can tell whether the service started another
        // request in the meantime.
        final int transactionId = service.getTransactionId();
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Rebuilt on each call so a chapter swapped in by playNextChapter or the restorer
                // is voiced with its own title; null when no title entry exists.
                playText = loadPlayText();
                int startOffset = offset;
                if (offset > 0) {
                }
                // Result codes: 0 started, 1 stale transaction or already playing, 2 no text, 3
                // offset at or past the end of the text; playNextChapter treats only 0 and 1 as
                // non-errors.
                if (service.isCurrentTransaction(transactionId) && !isPlaying()) {
                    if (StringUtils.isBlank(playText)) {
                        Logging.e("NovelTextPlayItem", "play：没有播放内容");
                        RxUtils.onNextAndComplete(e, 2);
                    } else if (startOffset >= StringUtils.length(playText)) {
                        Logging.e("NovelTextPlayItem", "play：offset太大了，超过了播放内容的范围");
                        RxUtils.onNextAndComplete(e, 3);
                    } else {
                        NovelTextPlayItem.this.offset = startOffset;
                        player.play(playText, startOffset, playImmediately);
                        RxUtils.onNextAndComplete(e, 0);
                        // Prefetching follows only a successful start, from the parsed chapter
                        // index; a non-positive index skips it.
                        int chapterIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1);
                        prefetchChapters(chapterIndex);
                    }
                } else {
                    RxUtils.onNextAndComplete(e, 1);
                }
            }
        });
    }

    @Override
    public int playByPercent(PlayerService service, TtsPlayer player, float percent) {
        playText = loadPlayText();
        if (StringUtils.isBlank(playText)) {
            Logging.e("NovelTextPlayItem", "play：没有播放内容");
            return -1;
        } else {
            // Percent runs 0 to 100: for 1000 characters, 50 gives 500 and 100 gives 1000, which
            // the clamp below pulls back to 990.
            int offset = (int) (playText.length() * percent / 100.0f);
            // Keeps at least the last ten characters to be spoken; a text shorter than ten
            // characters clamps to 0, so a 6-character text starts at its beginning.
            if (offset >= playText.length() - 10) {
                //假如偏移量太大直接取最后几个字
                offset = playText.length() - 10;
                if (offset < 0) {
                    offset = 0;
                }
            }
            if (offset >= StringUtils.length(playText)) {
                Logging.e("NovelTextPlayItem", "play：offset太大了，超过了播放内容的范围");
                return -1;
            }
            this.offset = offset;
            // The player is told not to start immediately here, unlike in playFromOffset.
            player.play(playText, offset, false);
            return offset;
        }
    }

    @Override
    public int playFromOffset(PlayerService service, TtsPlayer player, int offset, boolean playImmediately) {
        // Same clamping as playByPercent, but the offset is taken as given, and the player is
        // always told to start immediately.
        playText = loadPlayText();
        if (StringUtils.isBlank(playText)) {
            Logging.e("NovelTextPlayItem", "play：没有播放内容");
            return -1;
        } else {
            if (offset >= playText.length() - 10) {
                //假如偏移量太大直接取最后几个字
                offset = playText.length() - 10;
                if (offset < 0) {
                    offset = 0;
                }
            }
            if (offset >= StringUtils.length(playText)) {
                Logging.e("NovelTextPlayItem", "play：offset太大了，超过了播放内容的范围");
                return -1;
            }
            this.offset = offset;
            player.play(playText, offset, true);
            return offset;
        }
    }

    /**
     * Builds title, newline and content into both playText and chapterTitle; with no title entry
     * it returns null and leaves both fields unchanged.
     */
    private String loadPlayText() {
        String playText = null;
        ICatalogItem previousItem = getPreviousItem();
        if (null != previousItem) {
            chapterTitle = previousItem.getName();
            this.playText = chapterTitle + "\n" + chapter.getContent();
            playText = this.playText;
        }
        return playText;
    }

    @Override
    public Range updateSentenceProgress(final Service service, final TtsPlayer player, final int transactionId,
                                        Range preRange, Range curRange, int offset, boolean sync) {
        // curRange is the current sentence's span in playText; offset is stored as the current
        // position whether or not progress is saved.
        this.offset = offset;
        int curBegin = curRange.start;
        int curEnd = curRange.end;
        //保存进度
        if (sync) {
            // Only when sync is set: progress stores the raw sentence start, which includes the
            // title prefix, against the parsed chapter index.
            final BookProgress progress = new BookProgress(book.getBookId(),
                    NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1),
                    curBegin, Book.BOOK_READ_TYPE_TTS,
                    DateTimeUtil.getServerTime());
            book.setProgress(progress);
            ReadListenRecord.getInstance().recordBook(book);
            ShortcutEntranceConfig.getInstance().saveLastListenBook(book);
        }
        int length = StringUtils.length(playText);
        // Guards the division below: an empty text counts as length 1.
        length = length <= 0 ? 1 : length;
        // Rounded percent: offset 333 of 1000 gives 33.3 + 0.5, truncated to 33; the result is
        // capped at 100.
        int parentProgress = (int) (offset * 100f / length + 0.5f);
        if (parentProgress > 100) {
            parentProgress = 100;
        }
        // While a sentence lies inside the previous range, the previous bounds are broadcast and
        // kept; once it reaches past either end a new range starts. With previous 10-50, a
        // sentence at 20-40 reports 10-50, while 45-60 starts 45-60.
        if (preRange != null) {
            if (curEnd > preRange.end || curBegin < preRange.start) {
                preRange = new Range(curBegin, curEnd);
            } else {
                curBegin = preRange.start;
                curEnd = preRange.end;
            }
        } else {
            preRange = new Range(curBegin, curEnd);
        }

        // Sentence bounds and offsets are in playText coordinates, and the title length extra
        // gives the prefix to subtract for content positions.
        Intent intent = new Intent("action.progress.sentence")
                .putExtra("play.text.length", getTextLength())
                .putExtra("player.transaction", transactionId)
                .putExtra("player.duration", -1)
                .putExtra("sentence.start", curBegin)
                .putExtra("sentence.end", curEnd)
                .putExtra("sentence.offset", offset)
                .putExtra("sentence.listen.offset", offset)
                .putExtra("key.title.length", StringUtils.length(chapterTitle) + StringUtils.length("\n"))
                .putExtra("text.chapter.index", chapter != null ? NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), 1)
                        : 1)
                .putExtra("text.chapter.id", getChapterIdText())
                .putExtra("player.type", 2)
                .putExtra("player.percent", parentProgress);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        // The caller passes this back as preRange on the next call, so merged ranges carry over
        // between sentences.
        return preRange;
    }

    /**
     * Returns null when there is no chapter or no chapter info.
     */
    private String getChapterIdText() {
        String chapterId = null;
        if (chapter != null) {
            ICatalogItem info = chapter.getChapterInfo();
            if (info != null) {
                chapterId = String.valueOf(info.getChapterId());
            }
        }
        return chapterId;
    }

    /**
     * Acts only when idle. The catalog lookup runs on the io scheduler, the chapter is fetched
     * through BookCatalogRepository, and the final result is handled on the main thread as
     * purchase, playback, end of book or error.
     */
    @SuppressLint("CheckResult")
    @Override
    public void playNextChapter(final PlayerService service, final TtsPlayer player, final boolean byUser,
                                final PlayerService.PlayCallback callback,
                                final PlaybackCallback playback) {
        if (!isPlaying()) {
            // Snapshot of the transaction; both consumers below drop results that arrive after a
            // newer transaction began.
            final int transactionId = service.getTransactionId();
            Observable.create(new ObservableOnSubscribe<DTO<ICatalogItem>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<ICatalogItem>> e) throws Exception {
                    ICatalogItem currentItem = getCurrentItem();
                    if (null == currentItem) {
                        // Error type 5 means there is no next entry; it passes through the flatMap
                        // unchanged and ends in sendNoNextChapter.
                        RxUtils.onNextAndComplete(e, new DTO<ICatalogItem>(5));
                    } else {
                        DTO<ICatalogItem> dto = new DTO();
                        dto.errorType = 0;
                        dto.data = currentItem;
                        RxUtils.onNextAndComplete(e, dto);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<DTO<ICatalogItem>, ObservableSource<DTO<IChapter>>>() {
                @Override
                public ObservableSource<DTO<IChapter>> apply(DTO<ICatalogItem> catalogDtoItem) throws Exception {
                    Observable<DTO<IChapter>> reply;
                    if (catalogDtoItem.success()) {
                        ICatalogItem item = catalogDtoItem.data;
                        // The book is cast to Book and the entry to TextChapterInfo, so this path
                        // needs those concrete types.
                        reply = new BookCatalogRepository().fetchChargedChapter((Book) book, (TextChapterInfo) item);
                    } else {
                        DTO<IChapter> dto = new DTO<>();
                        dto.errorType = catalogDtoItem.errorType;
                        reply = Observable.just(dto);
                    }
                    return reply;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<IChapter>>() {
                @Override
                public void accept(DTO<IChapter> chapterDTO) throws Exception {
                    // Ignored when there is no callback, when the transaction is stale, or when
                    // playback is already running again.
                    if (null != callback && service.isCurrentTransaction(transactionId) && !isPlaying()) {
                        if (chapterDTO.success()) {
                            //如果是付费章节则发送广播，否则继续播放
                            if (TextChapter.isPayChapter(book, chapterDTO.data)) {
                                callback.onError(chapterDTO.data);
                                Intent intent = buildBuyIntent(chapterDTO.data);
                                if (intent != null) {
                                    LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                                }
                            } else {
                                // The callback receives the chapter that just finished, before the
                                // field is replaced by the fetched one.
                                callback.onResult(chapter);
                                chapter = chapterDTO.data;
                                if (playback != null) {
                                    playback.onChapterChanged(book, (ChapterBase) chapter, null);
                                }
                                // The new chapter is announced at offset 0 before prepareAndPlay
                                // rebuilds playText and starts it.
                                sendPlayChapter(service, 0, false);
                                prepareAndPlay(service, player, 0, true).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        // 0 shows the foreground notification at once; 1 (stale or
                                        // already playing) is silent; any other code becomes state
                                        // -1.
                                        if (integer == 0) {
                                            PlayerNotification notifier = service.readingNotifier;
                                            showNotification(service, 10000, notifier, 0L);
                                        } else if (integer != 1) {
                                            callback.onStateChange(-1);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        callback.onStateChange(-1);
                                    }
                                });
                            }
                        } else {
                            reportNextChapterError(chapterDTO.returnCode + ", " + chapterDTO.message + ", " + chapterDTO.data);
                            // Type 5 is the end of the catalog: onStart is called and a
                            // no-next-chapter broadcast goes out instead of an error.
                            if (chapterDTO.errorType == 5) {
                                callback.onStart();
                                sendNoNextChapter(service, byUser);
                            } else {
                                callback.onStateChange(chapterDTO.errorType);
                                sendError(service, chapterDTO.errorType);
                            }
                        }

                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Exceptions from the lookup, the fetch or the consumer above become state -1
                    // and a broadcast error -1, under the same staleness guard.
                    if (null != callback && service.isCurrentTransaction(transactionId) && !isPlaying()) {
                        if (throwable != null) {
                            reportNextChapterError(throwable.getMessage());
                        }
                        callback.onStateChange(-1);
                        sendError(service, -1);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a free chapter; a paid chapter's intent carries the chapter, its index text
     * and the book.
     */
    private Intent buildBuyIntent(IChapter chapter) {
        if (TextChapter.isPayChapter(book, chapter)) {
            return new Intent("action.buy.book")
                    .putExtra("chapter", chapter)
                    .putExtra("text.chapter.index", chapter.getChapterInfo().getChapterIndex())
                    .putExtra("book.info", book);
        }
        return null;
    }

    /**
     * Posted to the UI thread after the delay. The title is the same catalog entry used for
     * playText, or empty, and any failure while building or starting the notification is
     * swallowed.
     */
    @Override
    public void showNotification(final Service service, final int notificationId,
                                 final PlayerNotification notifier, long delay) {
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ICatalogItem catalogItem = getPreviousItem();
                    String catalogName = catalogItem != null ? catalogItem.getName() : "";
                    Intent intent = BookReadListenActivity.buildNotificationIntent(service, book);
                    Notification notification = notifier.createNotification(intent, book, catalogName);
                    service.startForeground(notificationId, notification);
                } catch (Throwable e) {
                    //ignore
                }
            }
        }, delay);
    }

    @Override
    public void sendError(Service service, int errorCode) {
        Intent intent = new Intent("action.error")
                .putExtra("error.code", errorCode);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Every state change is broadcast; state 2 also moves saved progress on to the next chapter.
     */
    @Override
    public void onStateChanged(Service service, int oldState, int curState) {
        Intent intent = new Intent("action.state.changed")
                .putExtra("key.old.state", oldState)
                .putExtra("key.cur.state", curState);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        if (curState == 2) {
            //把章节进度指向下一个章节
            int curItemIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1) + 1;
            // Saved only if that position exists: index 4 in a 10-entry catalog saves 5 at offset
            // 0, while index 9 saves nothing since 10 > 9.
            if (curItemIndex <= catalog.size() - 1) {
                final BookProgress progress = new BookProgress(book.getBookId(), curItemIndex, 0, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime());
                book.setProgress(progress);
                ReadListenRecord.getInstance().recordBook(book);
                ShortcutEntranceConfig.getInstance().saveLastListenBook(book);
            }
        }
    }

    public void sendNoNextChapter(Service service, boolean byUser) {
        Intent intent = new Intent("action.no.next.chapter").putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Queues up to five catalog entries from position cursor for background content caching;
     * cursor 3 in a 6-entry catalog gives positions 3, 4 and 5. A non-positive cursor, a null book
     * or an empty catalog does nothing.
     */
    private void prefetchChapters(final int cursor) {
        if (cursor <= 0) {
            return;
        }
        List<ICatalogItem> items = catalog.getCatalog();
        if (book == null || ListUtils.isEmpty(items)) {
            return;
        }
        final List<ICatalogItem> pendingItems = new ArrayList<>();
        int operateCount = 5;
        int i = cursor;
        int end = Math.min(cursor + operateCount, ListUtils.size(items));
        while (i < end) {
            ICatalogItem item = catalog.get(i);
            pendingItems.add(item);
            i++;
        }
        if (ListUtils.isEmpty(pendingItems)) {
            return;
        }
        // The cache listener is created on the calling thread; only loadCatalog runs on
        // CommonExecutor.
        final CatalogListener listener = ReadingCacheFactory.createChapterContentCache(book);
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.loadCatalog(pendingItems, null);
            }
        });
    }

    @Override
    public IBook getBook() {
        return book;
    }

    /**
     * saveDataObj is expected to be a TextChapter or null; see restorerFor.
     */
    @Override
    public PlayerService.ItemMerger createItemState(Object saveDataObj) {
        return restorerFor(saveDataObj);
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public int getTextLength() {
        return StringUtils.length(playText);
    }

    @Override
    public int getCurrentOffset() {
        return offset;
    }

    /**
     * True only for another NovelTextPlayItem with book and chapter set on both sides, the same
     * book id and the same chapter index text; content is not compared.
     */
    @Override
    public boolean isSameItem(PlayItem playItem) {
        boolean isSame = false;
        if (playItem instanceof NovelTextPlayItem) {
            IBook book = playItem.getBook();
            if (book == null || this.book == null) {
                return false;
            }
            if (!TextUtils.equals(book.getBookId(), this.book.getBookId())) {
                return false;
            }
            if (chapter == null || ((NovelTextPlayItem) playItem).getChapter() == null) {
                return false;
            }
            if (TextUtils.equals(getChapterIndexText(), ((NovelTextPlayItem) playItem).getChapterIndexText())) {
                return true;
            }
        }
        return isSame;
    }

    public IChapter getChapter() {
        return chapter;
    }

    public void setChapter(TextChapter chapter) {
        this.chapter = chapter;
    }

    /**
     * The merger applies a saved TextChapter to a NovelTextPlayItem of the same book and announces
     * it at offset 0. It returns false and changes nothing for other items, a blank book id or a
     * different book. saveData of any other type fails the cast.
     */
    private static PlayerService.ItemMerger restorerFor(final Object saveData) {
        return new PlayerService.ItemMerger() {
            @Override
            public boolean merge(Service service, PlayItem playItem, Object state) {
                if (playItem != null && playItem instanceof NovelTextPlayItem) {
                    final TextChapter textChapter = (TextChapter) saveData;
                    if (textChapter != null && !StringUtils.isBlank(textChapter.getBookId())) {
                        NovelTextPlayItem textItem = (NovelTextPlayItem) playItem;
                        if (textItem.book != null && TextUtils.equals(textChapter.getBookId(), textItem.book.getBookId())) {
                            textItem.setChapter(textChapter);
                            textItem.sendPlayChapter(service, 0, false);
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Empty string when there is no chapter; otherwise the raw index text from the chapter info.
     */
    public String getChapterIndexText() {
        return chapter == null ? "" : chapter.getChapterInfo().getChapterIndex();
    }


}
