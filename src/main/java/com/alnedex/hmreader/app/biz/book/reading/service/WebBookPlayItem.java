/*
 * Speaks one web-novel chapter through a TTS player and moves on to the next chapter by loading it
 * over the network. The spoken text is the chapter name, a newline, then the chapter content,
 * rebuilt from the current chapter by updateText before each play call. Every playback offset,
 * sentence range and percent refers to that combined string. Progress, chapter switches, errors
 * and state changes reach the UI only as local broadcasts, and sentence progress is also saved as
 * the book's reading record. playNextChapter and prepareAndPlay compare a transaction id captured
 * up front, so a result that arrives after another player operation is dropped.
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
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.config.ShortcutEntranceConfig;
import com.alnedex.hmreader.app.exp.webbook.WebBookException;
import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WebBookPlayItem extends BasePlayerService {

    private static final String TAG = "WebBookPlayItem";

    /**
     * Combined title-plus-content string; offset 0 is the first character of the chapter name, not
     * of the content.
     */
    private String playText;
    private String chapterName;
    /**
     * Last position passed to the player or reported by sentence progress; getCurrentOffset
     * returns it.
     */
    private int offset;
    private WebBook webBook;
    private WebChapterSet chapter;
    private WebBookRepository catalogRepository;
    /**
     * True only while playNextChapter is waiting for the next chapter's network load; isRemote
     * reports it.
     */
    private boolean active = false;

    /**
     * Each item creates its own repository, which both next-chapter loading and prefetching use.
     */
    WebBookPlayItem(WebBook webBook, WebChapterSet chapter) {
        this.webBook = webBook;
        this.chapter = chapter;
        catalogRepository = new WebBookRepository();
    }

    @Override
    public int getBookType() {
        // The fixed code 5 is also sent as "book.type" in the play-chapter broadcast.
        return 5;
    }

    @Override
    public boolean isValid() {
        return webBook != null && chapter != null;
    }

    @Override
    public void sendPlayChapter(Service service, int chapterOffset, boolean byUser) {
        // The base class runs before the broadcast. The "chapter" extra is left out when no
        // chapter is set, so receivers must handle its absence.
        super.sendPlayChapter(service, chapterOffset, byUser);
        Intent intent = new Intent("action.play.chapter");
        intent.putExtra("book.type", getBookType());
        if (chapter != null) {
            intent.putExtra("chapter", chapter.getChapterInfo());
        }
        intent.putExtra("key.switched", byUser);
        intent.putExtra("player.type", 2);
        intent.putExtra("key.text.chapter.offset", chapterOffset);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public Observable<Integer> prepareAndPlay(final PlayerService service, final TtsPlayer ttsPlayer, final int offset, final boolean byUser) {
        // The id is captured when the Observable is built, not on subscribe. If another operation
        // changes the service's transaction before subscription, the emitter yields 1 and nothing
        // plays.
        final int transactionId = service.getTransactionId();
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Exactly one value is emitted: 0 when playback started, 1 when the call is stale
                // or already playing, 2 when there is no text. Nothing runs until subscribed.
                updateText();
                int newOffset = offset;
                if (offset > 0) {
                }

                //回调时的版本号与当前的实际不一致(被其他操作中断)或者当前正在播放则不继续播放
                if (!service.isCurrentTransaction(transactionId) ||
                        isPlaying()) {
                    RxUtils.onNextAndComplete(emitter, 1);
                    return;
                }

                //播放
                if (StringUtils.length(playText) > 0) {
                    ttsPlayer.play(playText, newOffset, byUser);
                    RxUtils.onNextAndComplete(emitter, 0);
                    // Starts only after 0 was emitted, so loading the following chapter does not
                    // delay playback start.
                    prefetchNextChapter(catalogRepository, webBook, chapter);
                } else {
                    RxUtils.onNextAndComplete(emitter, 2);
                }
            }
        });
    }

    /**
     * Fire-and-forget load of the chapter after the given one. It returns silently if the set, its
     * info or the next URL is missing, and both the result and any error are discarded.
     */
    public static void prefetchNextChapter(WebBookRepository catalogRepository, WebBook webBook, WebChapterSet chapterSet) {
        if (chapterSet == null) return;
        WebChapterInfo chapterInfo = chapterSet.getChapterInfo();
        if (chapterInfo == null) return;
        String nextChapterUrl = chapterInfo.getNextChapterUrl();
        if (!StringUtils.isBlank(nextChapterUrl)) {
            catalogRepository.loadWebChapter(webBook, nextChapterUrl)
                    .subscribe(RxUtils.doNothong(), RxUtils.doNothong());
        }
    }

    /**
     * With no chapter the previous text and name are kept. Example: name "Ch 1" and content
     * "Hello" give "Ch 1\nHello", whose content starts at offset 5, the same value sent as
     * "key.title.length".
     */
    public void updateText() {
        if (chapter != null) {
            ICatalogItem catalogItem = chapter.getChapterInfo();
            chapterName = catalogItem != null ? catalogItem.getName() : "";
            if (chapterName == null) chapterName = "";
            playText = chapterName + "\n" + chapter.getContent();
        }
    }

    /**
     * 根据百分比播放
     *
     * @param service  播放的服务
     * @param ttsPlayer 播放器对象
     * @param percent  播放的百分比
     * @return 失败返回-1
     */
    @Override
    public int playByPercent(PlayerService service, TtsPlayer ttsPlayer, float percent) {
        updateText();
        if (StringUtils.isBlank(playText)) {
            Logging.e(TAG, "play：没有播放内容");
            return -1;
        }
        // Percent is on a 0–100 scale. Example: 1000 characters at 50 give offset 500.
        int offset = (int) (playText.length() * percent / 100);
        // Keeps the start at least 10 characters before the end. Example: 1000 characters at 100
        // percent give 1000, which clamps to 990. Text shorter than 10 characters clamps to 0.
        if (offset >= playText.length() - 10) {
            offset = playText.length() - 10;
            if (offset < 0) {
                offset = 0;
            }
        }
        if (offset >= StringUtils.length(playText)) {
            Logging.e(TAG, "play：offset太大了，超过了播放内容的范围");
            return -1;
        }
        this.offset = offset;
        //开始播放
        ttsPlayer.play(playText, offset, false);
        return offset;
    }

    /**
     * 根据开始位置开始播放
     */
    @Override
    public int playFromOffset(PlayerService service, final TtsPlayer ttsPlayer, int startOffset, boolean updateNotification) {
        // Applies the same clamp as playByPercent but without scaling; service and
        // updateNotification are not used. Example: 200 characters starting at 195 start at 190.
        updateText();
        if (StringUtils.isBlank(playText)) {
            Logging.e(TAG, "play：没有播放内容");
            return -1;
        }
        if (startOffset >= playText.length() - 10) {
            startOffset = playText.length() - 10;
            if (startOffset < 0) {
                startOffset = 0;
            }
        }
        if (startOffset >= StringUtils.length(playText)) {
            Logging.e(TAG, "play：offset太大了，超过了播放内容的范围");
            return -1;
        }
        this.offset = startOffset;
        //开始播放
        ttsPlayer.play(playText, startOffset, true);
        return startOffset;
    }

    /**
     * 更新对应的句子播放进度
     *
     * @param service       播放服务
     * @param ttsPlayer     播放器
     * @param transactionId 事件ID
     * @param oldRange      之前的播放句子eg：这是第一句|这是第二句
     * @param newRange      当前句子的范围eg：这是第一句|这是第二句
     * @param offset        新播放的位置
     * @param updateProgress    是否保存进度
     * @return 返回当前范围
     */
    @Override
    public Range updateSentenceProgress(final Service service, final TtsPlayer ttsPlayer, final int transactionId,
                                        Range oldRange, Range newRange, final int offset, boolean updateProgress) {
        // The offset field is updated on every call, whether or not progress is saved.
        this.offset = offset;
        int start = newRange.start;
        int end = newRange.end;
        // Progress is saved only for a chapter with a non-blank URL. It stores the sentence start,
        // not the offset, uses chapter index -1 with the URL identifying the chapter, and writes
        // to both the read/listen record and the last-listened shortcut.
        if (updateProgress) {
            String url = getChapterUrl();
            if (!StringUtils.isBlank(url)) {
                BookProgress progress = new BookProgress(webBook.getBookId(),
                        -1, start, Book.BOOK_READ_TYPE_TTS,
                        DateTimeUtil.getServerTime());
                progress.setUrl(url);
                webBook.setProgress(progress);
                //保存到记录
                ReadListenRecord.getInstance().recordBook(webBook);
                ShortcutEntranceConfig.getInstance().saveLastListenBook(webBook);
            }
        }

        int playTextLength = StringUtils.length(playText);
        // Rounded to the nearest whole percent. Example: offset 333 of 1000 gives 33.3+0.5, so 33,
        // while 335 gives 34. Empty text divides by 1 instead of 0, and the result is capped at
        // 100.
        int percent = (int) ((offset * 100.0f / (playTextLength > 0 ? playTextLength : 1)) + 0.5f);
        percent = percent > 100 ? 100 : percent;

        // A new range that reaches past the old one on either side replaces it. A range inside the
        // old one reports and returns the old bounds. Example: with old 10–40, new 15–30 reports
        // 10–40, while new 35–50 reports 35–50.
        if (oldRange != null) {
            if (end > oldRange.end || start < oldRange.start) {
                oldRange = new Range(start, end);
            } else {
                start = oldRange.start;
                end = oldRange.end;
            }
        } else {
            oldRange = new Range(start, end);
        }

        // Debug-only check that the same range cut from playText and from the player's source text
        // gives the same sentence. It requires service to be a PlayerService.
        if (Logging.isEnabled() && IflyHelper.isDebug()) {
            String sentence1 = playText.substring(start, end);
            String sentence2 = ((PlayerService)service).getPlayer().getSourceText();
            sentence2 = sentence2.substring(start, end);
            Logging.d(TAG, "正在播放A：" + sentence1);
            Logging.d(TAG, "正在播放B：" + sentence2);
            if (TextUtils.equals(sentence1, sentence2)) {
                Logging.d(TAG, "文本相同");
            } else {
                Logging.e(TAG, "文本不同");
            }
        }

        //更新进度
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("play.text.length", getTextLength());
        intent.putExtra("player.transaction", transactionId);
        intent.putExtra("player.duration", -1);
        intent.putExtra("sentence.start", start);
        intent.putExtra("sentence.end", end);
        intent.putExtra("sentence.offset", offset);
        intent.putExtra("sentence.listen.offset", offset);
        // Title length plus one for the newline, so receivers can convert combined-text offsets
        // into content offsets.
        intent.putExtra("key.title.length", StringUtils.length(chapterName) + StringUtils.length("\n"));
        String url = getChapterUrl();
        // Web chapters report index -1; the chapter is identified by the id and URL extras.
        intent.putExtra("text.chapter.index", -1);
        intent.putExtra("text.chapter.id", getChapterId());
        intent.putExtra("text.chapter.url", url);
        intent.putExtra("key.text.next.chapter.url", getNextChapterUrl());
        intent.putExtra("player.type", 2);
        intent.putExtra("player.percent", percent);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        return oldRange;
    }

    @SuppressLint("CheckResult")
    @Override
    public void playNextChapter(final PlayerService service, final TtsPlayer ttsPlayer, final boolean byUser, final PlayerService.PlayCallback callback, final PlaybackCallback playbackCallback) {
        // Does nothing at all while already playing.
        if (isPlaying()) return;
        //下一章节
        String nextChapterUrl = null;
        String currChapterUrl = null;
        if (chapter != null) {
            WebChapterInfo chapterInfo = chapter.getChapterInfo();
            if (chapterInfo != null) {
                nextChapterUrl = chapterInfo.getNextChapterUrl();
                currChapterUrl = chapterInfo.getUrl();
            }
        }
        // Without a next URL, the callback and UI get the same no-next-chapter signals as for an
        // end-of-book load, the error is reported, and the active flag is never set.
        if (StringUtils.isBlank(nextChapterUrl)) {
            Logging.d(TAG, "没有下一章的URL");
            callback.onStart();
            broadcastNoNextChapter(service, byUser);
            ExceptionHandler.handle("", WebBookException.noNextChapterUrlError(currChapterUrl));
            return;
        }
        // Marks the item active, which isRemote() reports, while the network load runs. Every path
        // of either callback resets it, the early returns for a stale transaction or a released
        // item too.
        updateActiveState(true, service);
        final int transactionId = service.getTransactionId();
        final String finalNextChapterUrl = nextChapterUrl;
        // Results are observed on the main thread, where chapter is replaced and playback
        // restarts.
        catalogRepository.loadWebChapter(webBook, nextChapterUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> dto) throws Exception {
                        // Drops the result if playback resumed or another operation took over
                        // during the load.
                        if (isPlaying() ||
                                !service.isCurrentTransaction(transactionId)) {
                            //已经在播放或者事件不一致
                            updateActiveState(false, service);
                            return;
                        }
                        if (dto.data != null) {
                            WebChapterSet webChapterSet = (WebChapterSet) dto.data;
                            WebChapterInfo webChapterInfo = webChapterSet.getChapterInfo();
                            // A loaded chapter with no previous-chapter URL takes the
                            // no-next-chapter path and is reported with the requested URL.
                            if (webChapterInfo != null && !StringUtils.isBlank(webChapterInfo.getPreChapterUrl())) {
                                // The chapter is replaced before the broadcast and prepareAndPlay,
                                // so both use the new chapter; updateText inside prepareAndPlay
                                // rebuilds playText from it.
                                chapter = webChapterSet;
                                //播放下一章
                                sendPlayChapter(service, 0, false);
                                prepareAndPlay(service, ttsPlayer, 0, true)
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer nextChapterPrepared) throws Exception {
                                                // A stale or already-playing result (1) is ignored.
                                                // Success (0) posts the foreground notification with
                                                // status 10000 and no delay and reports the chapter
                                                // change. Empty text (2) reports state -1.
                                                if (nextChapterPrepared != 1) {
                                                    if (nextChapterPrepared == 0) {
                                                        PlayerNotification notifier = service.readingNotifier;
                                                        showNotification(service, 10000, notifier, 0);
                                                        if (playbackCallback != null) {
                                                            playbackCallback.onChapterChanged(webBook, chapter, null);
                                                        }
                                                    } else {
                                                        callback.onStateChange(-1);
                                                    }
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                callback.onStateChange(-1);
                                            }
                                        });
                            } else {
                                callback.onStart();
                                broadcastNoNextChapter(service, byUser);
                                ExceptionHandler.handle("", WebBookException.noPrevChapterUrlError(finalNextChapterUrl));
                            }
                        } else {
                            Logging.e(TAG, "网络搜书(听书)：没有获取到下一章的内容: WebChapter");
                            // errorType 8 is handled like a missing next URL, with no error
                            // report; any other failed load is reported with its return code and
                            // message and ends with state -1.
                            if (dto.errorType == 8) {
                                callback.onStart();
                                broadcastNoNextChapter(service, byUser);
                            } else {
                                reportNextChapterError(dto.returnCode + ", " + dto.message);
                                callback.onStateChange(-1);
                            }
                        }
                        // Runs after prepareAndPlay has been subscribed. Its body has no scheduler
                        // of its own, so it runs on the main thread before this line.
                        updateActiveState(false, service);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isPlaying() ||
                                !service.isCurrentTransaction(transactionId)) {
                            //已经在播放或者事件不一致
                            updateActiveState(false, service);
                            return;
                        }
                        // State -1 is reported even when the throwable is null; only the error
                        // report is skipped.
                        if (throwable != null) {
                            reportNextChapterError(throwable.getMessage());
                        }
                        callback.onStateChange(-1);
                        updateActiveState(false, service);
                    }
                });
    }

    @Override
    public void showNotification(final Service service, final int status, final PlayerNotification notifier, final long timeout) {
        // Runs on the UI thread after timeout milliseconds and reads chapter at that time, not at
        // call time. status is passed to startForeground as the notification id. Any failure,
        // including a null chapter, is swallowed and no notification is posted.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ICatalogItem catalogItem = chapter.getChapterInfo();
                    String chapterName = catalogItem != null ? catalogItem.getName() : "";
                    Intent open = BookReadListenActivity.buildNotificationIntent(service, webBook);
                    Notification notification = notifier.createNotification(open, webBook, chapterName);
                    service.startForeground(status, notification);
                } catch (Throwable ignored) {
                }
            }
        }, timeout);
    }

    @Override
    public void sendError(Service service, int errorCode) {
        // The only payload is the error code; no book or chapter data is included.
        Intent intent = new Intent("action.error");
        intent.putExtra("error.code", errorCode);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public void onStateChanged(Service service, int oldState, int curState) {
        // Both states are forwarded unchanged; updateActiveState is the caller in this class.
        Intent intent = new Intent("action.state.changed");
        intent.putExtra("key.old.state", oldState);
        intent.putExtra("key.cur.state", curState);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    public void broadcastNoNextChapter(Service service, boolean byUser) {
        // "by.user" lets receivers tell a user-requested skip from automatic advance at the end of
        // a chapter.
        Intent nextChapter = new Intent("action.no.next.chapter");
        nextChapter.putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(service).sendBroadcast(nextChapter);

    }

    @Override
    public IBook getBook() {
        return webBook;
    }

    @Override
    public PlayerService.ItemMerger createItemState(Object state) {
        return new PlayerService.ItemMerger() {
            @Override
            public boolean merge(Service service, PlayItem target, Object source) {
                boolean merged = false;
                if ((source instanceof WebChapterSet) &&
                        target instanceof WebBookPlayItem) {
                    ((WebBookPlayItem) target).chapter = (WebChapterSet) source;
                    merged = true;
                }
                return merged;
            }
        };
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
     * Null when there is no chapter or chapter info; callers check with isBlank.
     */
    public String getChapterUrl() {
        String url = null;
        if (chapter == null) {
            return url;
        }
        WebChapterInfo chapterInfo = chapter.getChapterInfo();
        if (chapterInfo == null) {
            return url;
        }
        url = chapterInfo.getUrl();
        return url;
    }

    public String getNextChapterUrl() {
        String url = null;
        if (chapter == null) {
            return url;
        }
        WebChapterInfo chapterInfo = chapter.getChapterInfo();
        if (chapterInfo == null) {
            return url;
        }
        url = chapterInfo.getNextChapterUrl();
        return url;
    }

    /**
     * Reads the info's id field directly; null when chapter or info is missing.
     */
    private String getChapterId() {
        String chapterId = null;
        if (chapter == null) {
            return chapterId;
        }
        WebChapterInfo chapterInfo = chapter.getChapterInfo();
        if (chapterInfo == null) {
            return chapterId;
        }
        chapterId = chapterInfo.id;
        return chapterId;
    }

    public WebChapterSet getChapter() {
        return chapter;
    }

    @Override
    public boolean isRemote() {
        return active;
    }

    private void updateActiveState(boolean updatedState, PlayerService service) {
        // Broadcasts only on a real change, so the repeated resets in the load callbacks send at
        // most one event. The old and new states are read from the service before and after the
        // flag flips, so the broadcast carries any difference the flip makes to the service's play
        // state.
        if (this.active != updatedState) {
            int playState = service.getPlayState();
            this.active = updatedState;
            onStateChanged(service, playState, service.getPlayState());
        }
    }

    @Override
    public boolean isSameItem(PlayItem target) {
        if (!(target instanceof WebBookPlayItem)) {
            return false;
        }
        IBook book = target.getBook();
        if (book == null || webBook == null) {
            return false;
        }
        if (!TextUtils.equals(book.getBookId(), webBook.getBookId())) {
            return false;
        }
        if (chapter == null || ((WebBookPlayItem) target).getChapter() == null) {
            return false;
        }
        return TextUtils.equals(getChapterUrl(), ((WebBookPlayItem) target).getChapterUrl());
    }

}
