/*
 * Plays one chapter of a local text book through a TtsPlayer and reports playback to the rest of
 * the app with local broadcasts. Each play path first rebuilds the spoken text as the chapter
 * title, a newline and the chapter body, so every offset also counts that title prefix. The built
 * text and the last offset stay in fields that the progress, length and offset queries read.
 * Playback starts either directly (playFromOffset, playByPercent) or through an Observable that
 * emits a numeric result, and playNextChapter loads the following catalog entry off the main
 * thread and then restarts through that Observable. Asynchronous steps compare a transaction id
 * taken from the PlayerService beforehand and drop their results when it has changed or playback
 * is already running.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.LocalChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.config.ShortcutEntranceConfig;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalTxtBookExtractor;
import com.alnedex.hmreader.app.exp.localtxt.LocalTXTException;
import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LocalTxtPlayItem extends BasePlayerService {
    private LocalBook book;
    /**
     * Entries are addressed by chapter index minus one, since chapter indexes are one-based
     * strings.
     */
    private LocalCatalog catalog;
    /**
     * The chapter being spoken; playNextChapter swaps in the loaded next chapter before playing
     * it.
     */
    private LocalChapter chapter;
    /**
     * Text handed to the player: title, newline, body. It is rebuilt by each play call and read by
     * getTextLength and the percent calculation.
     */
    private String content;
    /**
     * Where playback last started, or the offset from the latest sentence progress.
     */
    private int offset;
    /**
     * Chapter name from the last buildContent call; its length plus one is broadcast with progress
     * as the length of the title prefix.
     */
    private String title;

    /**
     * Arguments are stored as given, nulls included; isValid tells whether the item has everything
     * needed to play.
     */
    LocalTxtPlayItem(LocalBook book, LocalCatalog catalog, LocalChapter chapter) {
        this.book = book;
        this.catalog = catalog;
        this.chapter = chapter;
    }

    @Override
    public int getBookType() {
        return 2;
    }

    @Override
    public boolean isValid() {
        return (this.book == null || this.catalog == null || this.catalog.size() <= 0 || this.chapter == null) ? false : true;
    }

    /**
     * After the base class handling, broadcasts action.play.chapter with the current chapter info,
     * the switched flag and the start offset; chapter must be non-null here.
     */
    @Override
    public void sendPlayChapter(Service service, int textOffsetInChapter, boolean sendBook) {
        super.sendPlayChapter(service, textOffsetInChapter, sendBook);
        Intent intent = new Intent("action.play.chapter");
        intent.putExtra("book.type", getBookType());
        intent.putExtra("chapter", this.chapter.getChapterInfo());
        intent.putExtra("key.switched", sendBook);
        intent.putExtra("player.type", 2);
        intent.putExtra("key.text.chapter.offset", textOffsetInChapter);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Also refreshes title. Example: title "Ch 1" and body "Text" give "Ch 1\nText", so body
     * offset 0 is content offset 5.
     */
    private String buildContent() {
        this.title = this.chapter.getChapterInfo().getName();
        this.content = this.title + "\n" + this.chapter.getContent();
        return this.content;
    }

    /**
     * Emits one result and completes: 1 when the transaction changed or playback is already
     * running, 2 for blank content, 3 when offset is not below the content length, 0 once the
     * player was started. The transaction id is taken at call time, while the content is built
     * only on subscription.
     */
    @Override
    public Observable<Integer> prepareAndPlay(final PlayerService service, final TtsPlayer player, final int offset, final boolean autoPlay) {
        final int transactionId = service.getTransactionId();
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                LocalTxtPlayItem.this.content = LocalTxtPlayItem.this.buildContent();
                int newOffset = offset;
                if (!service.isCurrentTransaction(transactionId) || LocalTxtPlayItem.this.isPlaying()) {
                    RxUtils.onNextAndComplete(emitter, Integer.valueOf(1));
                } else if (StringUtils.isBlank(LocalTxtPlayItem.this.content)) {
                    Logging.e("LocalTxtPlayItem", "play：没有播放内容");
                    RxUtils.onNextAndComplete(emitter, Integer.valueOf(2));
                    // Results 2 and 3 are also passed to ExceptionHandler with the chapter index.
                    ExceptionHandler.handle("", LocalTXTException.emptyContentError(LocalTxtPlayItem.this.book, ((LocalCatalogItem) LocalTxtPlayItem.this.chapter.getChapterInfo()).getChapterIndex()));
                } else if (newOffset >= StringUtils.length(LocalTxtPlayItem.this.content)) {
                    Logging.e("LocalTxtPlayItem", "play：offset太大了，超过了播放内容的范围");
                    RxUtils.onNextAndComplete(emitter, Integer.valueOf(3));
                    ExceptionHandler.handle("", LocalTXTException.createError(LocalTxtPlayItem.this.book, "play：offset太大了，超过了播放内容的范围: chapterIndex=" + ((LocalCatalogItem) LocalTxtPlayItem.this.chapter.getChapterInfo()).getChapterIndex() + ", convertedOffset=" + newOffset + ", offset=" + offset + ", playingTitle=[" + LocalTxtPlayItem.this.title + "]"));
                } else {
                    // offset is recorded only when playback really starts.
                    LocalTxtPlayItem.this.offset = newOffset;
                    player.play(LocalTxtPlayItem.this.content, newOffset, autoPlay);
                    RxUtils.onNextAndComplete(emitter, Integer.valueOf(0));
                }
            }
        });
    }

    /**
     * progress is a percentage of the whole content, title included; the result is truncated and
     * kept at least 10 chars before the end. Example: length 1000 at 50 gives 500, at 100 gives
     * 1000, clamped to 990; length 6 clamps to -4 and then to 0. Returns the offset used, or -1
     * for blank content.
     */
    @Override
    public int playByPercent(PlayerService service, TtsPlayer player, float progress) {
        this.content = buildContent();
        if (StringUtils.isBlank(this.content)) {
            Logging.e("LocalTxtPlayItem", "play：没有播放内容");
            return -1;
        }
        int offset = (int) ((((float) this.content.length()) * progress) / 100.0f);
        if (offset >= this.content.length() - 10) {
            offset = this.content.length() - 10;
            if (offset < 0) {
                offset = 0;
            }
        }
        if (offset >= StringUtils.length(this.content)) {
            Logging.e("LocalTxtPlayItem", "play：offset太大了，超过了播放内容的范围");
            return -1;
        }
        this.offset = offset;
        player.play(this.content, offset, false);
        return offset;
    }

    /**
     * Applies the same end clamping as playByPercent to a given offset. Returns -1 without a
     * chapter or with blank content, otherwise the offset actually used. Example: offset 995 in
     * 1000-char content plays from 990.
     */
    @Override
    public int playFromOffset(PlayerService service, TtsPlayer player, int offset, boolean autoPlay) {
        if (this.chapter == null) {
            return -1;
        }
        this.content = buildContent();
        if (StringUtils.isBlank(this.content)) {
            Logging.e("LocalTxtPlayItem", "play：没有播放内容");
            return -1;
        }
        if (offset >= this.content.length() - 10) {
            offset = this.content.length() - 10;
            if (offset < 0) {
                offset = 0;
            }
        }
        if (offset >= StringUtils.length(this.content)) {
            Logging.e("LocalTxtPlayItem", "play：offset太大了，超过了播放内容的范围");
            return -1;
        }
        this.offset = offset;
        player.play(this.content, offset, true);
        return offset;
    }

    /**
     * Optionally saves progress, stores offset, and broadcasts one sentence progress event with
     * the percent, the range, the title prefix length and the chapter identity. Returns the range
     * that was broadcast.
     */
    @Override
    public Range updateSentenceProgress(Service service, TtsPlayer player, int transactionId, Range preSentenceRange, Range sentenceRange, int offset, boolean saveProgress) {
        int sentenceStart = sentenceRange.start;
        int sentenceEnd = sentenceRange.end;
        if (saveProgress) {
            // Progress keeps the raw sentence start, which includes the title prefix, and the
            // chapter index parsed with -1 as fallback.
            this.book.setProgress(new BookProgress(this.book.getBookId(), NumberUtils.parseInt(this.chapter.getChapterInfo().getChapterIndex(), -1), sentenceStart, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime()));
            ReadListenRecord.getInstance().updateAndRecordBook(this.book);
            ShortcutEntranceConfig.getInstance().saveLastListenBook(this.book);
        }
        this.offset = offset;
        // Rounds offset as a percentage of the content length, dividing by 1 for empty content.
        // Example: offset 333 of 1000 gives 33.3 + 0.5, truncated to 33; the result is then capped
        // at 100.
        int percent = (int) (((((float) offset) * 100.0f) / ((float) StringUtils.length(this.content) > 0 ? StringUtils.length(this.content) : 1)) + 0.5f);
        if (percent > 100) {
            percent = 100;
        }
        // A sentence lying inside the previous range keeps the previous range, so the broadcast
        // range changes only when a sentence reaches past either end. Example: previous 10..50
        // with new 20..40 sends 10..50; new 45..60 replaces it.
        if (preSentenceRange == null) {
            preSentenceRange = new Range(sentenceStart, sentenceEnd);
        } else if (sentenceEnd > preSentenceRange.end || sentenceStart < preSentenceRange.start) {
            preSentenceRange = new Range(sentenceStart, sentenceEnd);
        } else {
            sentenceStart = preSentenceRange.start;
            sentenceEnd = preSentenceRange.end;
        }
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("play.text.length", getTextLength());
        intent.putExtra("player.transaction", transactionId);
        intent.putExtra("player.duration", -1);
        intent.putExtra("sentence.start", sentenceStart);
        intent.putExtra("sentence.end", sentenceEnd);
        intent.putExtra("sentence.offset", offset);
        intent.putExtra("sentence.listen.offset", this.offset);
        // Title length plus the newline, which is where the chapter body starts in content.
        intent.putExtra("key.title.length", StringUtils.length(this.title) + StringUtils.length("\n"));
        intent.putExtra("player.type", 2);
        intent.putExtra("player.percent", percent);
        // Falls back to 1 when there is no chapter or the index does not parse.
        intent.putExtra("text.chapter.index", this.chapter != null ? NumberUtils.parseInt(this.chapter.getChapterInfo().getChapterIndex(), 1) : 1);
        intent.putExtra("text.chapter.id", getChapterId());
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        return preSentenceRange;
    }

    /**
     * Null when there is no chapter or chapter info, otherwise the chapter id as a String.
     */
    private String getChapterId() {
        String chapterId = null;
        if (this.chapter != null) {
            ICatalogItem chapterItem = this.chapter.getChapterInfo();
            if (chapterItem != null) {
                chapterId = String.valueOf(chapterItem.getChapterId());
            }
        }
        return chapterId;
    }

    /**
     * Does nothing while playing. The current index "3" gives next index 4, loaded from catalog
     * entry 3; with only 3 entries, 4 exceeds the size, so a no-next-chapter broadcast is sent and
     * callback.onStart is called instead. A missing chapter or bad index reports state -1.
     */
    @Override
    @SuppressLint({"CheckResult"})
    public void playNextChapter(final PlayerService service, final TtsPlayer player, boolean sendEvent, final PlayerService.PlayCallback callback, final PlaybackCallback callback2) {
        if (!isPlaying()) {
            if (this.chapter == null) {
                if (callback != null) {
                    callback.onStateChange(-1);
                }
                ExceptionHandler.handle("", LocalTXTException.createError(this.book, "null == mChapter"));
                return;
            }
            String chapterIndex = this.chapter.getChapterInfo().getChapterIndex();
            final int nextChapterIndex = NumberUtils.parseInt(chapterIndex, -1) + 1;
            // An unparsable index parses to -1 and becomes 0, so it lands here together with
            // negative indexes.
            if (nextChapterIndex <= 0) {
                sendError(service, -1);
                if (callback != null) {
                    callback.onStateChange(-1);
                }
                ExceptionHandler.handle("", LocalTXTException.createError(this.book, "nextChapterIndex <= 0, chapterIndex=" + chapterIndex));
                return;
            }
            if (this.catalog == null) {
                ExceptionHandler.handle("", LocalTXTException.createError(this.book, "null == mCatalog"));
                return;
            }
            int catalogSize = this.catalog.size();
            if (nextChapterIndex > catalogSize) {
                sendNoNextChapter(service, sendEvent);
                if (callback != null) {
                    callback.onStart();
                }
                ExceptionHandler.handle("", LocalTXTException.noNextChapterError(this.book, nextChapterIndex, catalogSize));
                return;
            }
            // Taken before the load so that a result arriving after another play request is
            // ignored.
            final int transactionId = service.getTransactionId();
            // Loads on the io scheduler and handles the result on the main thread, where the
            // player and broadcasts are driven.
            new LocalTxtBookExtractor().loadChapter(this.book, this.catalog.get(nextChapterIndex - 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onChapterLoaded((DTO) o);
                }

                public void onChapterLoaded(DTO<IChapter> dto) throws Exception {
                    // Drops the result when the service moved to another transaction or playback
                    // started meanwhile.
                    if (!service.isCurrentTransaction(transactionId) || LocalTxtPlayItem.this.isPlaying()) {
                        return;
                    }
                    if (dto.success()) {
                        // Set first because sendPlayChapter and prepareAndPlay both read
                        // this.chapter.
                        LocalTxtPlayItem.this.chapter = (LocalChapter) dto.data;
                        LocalTxtPlayItem.this.sendPlayChapter(service, 0, false);
                        // Starts from offset 0 with autoPlay true; on result 0 the foreground
                        // notification is shown with no delay and callback2 is told of the chapter
                        // change.
                        LocalTxtPlayItem.this.prepareAndPlay(service, player, 0, true).subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                onPlayResult((Integer) o);
                            }

                            public void onPlayResult(Integer result) throws Exception {
                                if (result.intValue() == 0) {
                                    PlayerNotification readingNotifier = service.readingNotifier;
                                    LocalTxtPlayItem.this.showNotification(service, 10000, readingNotifier, 0L);
                                    if (callback2 != null) {
                                        callback2.onChapterChanged(LocalTxtPlayItem.this.book, LocalTxtPlayItem.this.chapter, null);
                                    }
                                } else if (callback != null) {
                                    callback.onStateChange(-1);
                                    ExceptionHandler.handle("", LocalTXTException.playError(LocalTxtPlayItem.this.book, nextChapterIndex, result.intValue()));
                                }
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                onPlayError((Throwable) o);
                            }

                            public void onPlayError(Throwable throwable) throws Exception {
                                if (callback != null) {
                                    callback.onStateChange(-1);
                                }
                                ExceptionHandler.handle("", LocalTXTException.loadError(LocalTxtPlayItem.this.book, nextChapterIndex, "播放异常", throwable));
                            }
                        });
                        return;
                    }
                    // A failed load reports the DTO details and forwards its errorType both to the
                    // error broadcast and to the callback.
                    LocalTxtPlayItem.this.reportNextChapterError(dto.returnCode + ", " + dto.message + ", " + dto.data);
                    sendError(service, dto.errorType);
                    if (callback != null) {
                        callback.onStateChange(dto.errorType);
                    }
                    ExceptionHandler.handle("", LocalTXTException.loadErrorFromResult(LocalTxtPlayItem.this.book, nextChapterIndex, "加载章节出错", dto));
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onChapterLoadError((Throwable) o);
                }

                public void onChapterLoadError(Throwable th) throws Exception {
                    // Same staleness check as for a successful load; only the current, idle
                    // transaction reports the error.
                    if (service.isCurrentTransaction(transactionId) && !LocalTxtPlayItem.this.isPlaying()) {
                        if (th != null) {
                            LocalTxtPlayItem.this.reportNextChapterError(th.getMessage());
                        }
                        sendError(service, -1);
                        if (callback != null) {
                            callback.onStateChange(-1);
                        }
                        ExceptionHandler.handle("", LocalTXTException.loadError(LocalTxtPlayItem.this.book, nextChapterIndex, "加载章节出错", th));
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread after delay. The chapter title comes from the catalog entry for the
     * current chapter, or is empty when there is none, and the service goes foreground with the
     * given id.
     */
    @Override
    public void showNotification(final Service service, final int id, final PlayerNotification notification, long delay) {
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String chapterTitle;
                    ICatalogItem catalogItem = LocalTxtPlayItem.this.getCatalogItem();
                    if (catalogItem != null) {
                        chapterTitle = catalogItem.getName();
                    } else {
                        chapterTitle = "";
                    }
                    Notification n = notification.createNotification(BookReadListenActivity.buildNotificationIntent(service, LocalTxtPlayItem.this.book), LocalTxtPlayItem.this.book, chapterTitle);
                    service.startForeground(id, n);
                } catch (Throwable th) {
                    // Failures while showing the notification are ignored
                }
            }
        }, delay);
    }

    /**
     * Returns the catalog entry at chapter index minus one, or null without a chapter.
     */
    private ICatalogItem getCatalogItem() {
        if (this.chapter == null) {
            return null;
        }
        return ListUtils.getItem(this.catalog.getCatalog(), NumberUtils.parseInt(this.chapter.getChapterInfo().getChapterIndex(), -1) - 1);
    }

    @Override
    public void sendError(Service service, int errorType) {
        Intent broadcast = new Intent("action.error");
        broadcast.putExtra("error.code", errorType);
        LocalBroadcastManager.getInstance(service).sendBroadcast(broadcast);
    }

    /**
     * Always broadcasts the old and new state. On state 2 it saves progress at offset 0 of the
     * next chapter index, but only while that index is at most catalog size minus one. Example:
     * chapter 3 in a 5-entry catalog saves chapter 4; chapter 4 would give 5, which is not saved.
     */
    @Override
    public void onStateChanged(Service service, int oldState, int curState) {
        Intent broadcast = new Intent("action.state.changed");
        broadcast.putExtra("key.old.state", oldState);
        broadcast.putExtra("key.cur.state", curState);
        LocalBroadcastManager.getInstance(service).sendBroadcast(broadcast);
        if (curState == 2) {
            int nextChapterIndex = NumberUtils.parseInt(this.chapter.getChapterInfo().getChapterIndex(), -1) + 1;
            if (nextChapterIndex <= this.catalog.size() - 1) {
                this.book.setProgress(new BookProgress(this.book.getBookId(), nextChapterIndex, 0, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime()));
                ReadListenRecord.getInstance().updateAndRecordBook(this.book);
                ShortcutEntranceConfig.getInstance().saveLastListenBook(this.book);
            }
        }
    }

    public void sendNoNextChapter(Service service, boolean sendEvent) {
        Intent noNextChapterIntent = new Intent("action.no.next.chapter");
        // by.user carries the sendEvent flag passed to playNextChapter.
        noNextChapterIntent.putExtra("by.user", sendEvent);
        LocalBroadcastManager.getInstance(service).sendBroadcast(noNextChapterIntent);
    }

    public LocalBook getLocalBook() {
        return this.book;
    }

    @Override
    public IBook getBook() {
        return getLocalBook();
    }

    @Override
    public PlayerService.ItemMerger createItemState(Object data) {
        return null;
    }

    /**
     * Length of content as last built, title prefix included.
     */
    @Override
    public int getTextLength() {
        return StringUtils.length(this.content);
    }

    @Override
    public int getCurrentOffset() {
        return this.offset;
    }

    public IChapter getChapter() {
        return this.chapter;
    }

    /**
     * Empty without a chapter; isSameItem compares these strings.
     */
    public String getChapterIndex() {
        return this.chapter == null ? "" : this.chapter.getChapterInfo().getChapterIndex();
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    /**
     * Matches only another LocalTxtPlayItem with the same book id and the same chapter index; a
     * missing book or chapter on either side never matches.
     */
    @Override
    public boolean isSameItem(PlayItem playItem) {
        if (!(playItem instanceof LocalTxtPlayItem)) {
            return false;
        }
        IBook newBook = playItem.getBook();
        if (newBook == null || this.book == null) {
            return false;
        }
        if (!TextUtils.equals(newBook.getBookId(), this.book.getBookId())) {
            return false;
        }
        if (this.chapter == null || ((LocalTxtPlayItem) playItem).getChapter() == null) {
            return false;
        }
        return TextUtils.equals(getChapterIndex(), ((LocalTxtPlayItem) playItem).getChapterIndex());
    }
}
