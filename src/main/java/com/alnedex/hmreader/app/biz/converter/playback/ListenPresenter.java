/*
 * Drives the listening screen. It fetches the book's catalog, then either reattaches to what the
 * shared player is already playing or loads a chapter and starts it, and it routes play, seek,
 * skip and catalog taps to that player. Chapter loading goes through a ListenContentPresenter. The
 * callbacks that startPlayback attaches to it show loading, start playback or anchor switching,
 * and run the purchase flow when a chapter must be bought. The fields startChapter, startOffset,
 * currentChapter and catalog are shared by these paths: handleIntent and restoreFromPlayer set
 * them, seeks rewrite startOffset and the book's progress, and buildChapterText reads
 * currentChapter. Each HMApp.getPlayer() result is null-checked before use.
 */
package com.alnedex.hmreader.app.biz.converter.playback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.player.PlayState;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookType;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog.ui.AudioCatalogActivity;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepositoryFactory;
import com.alnedex.hmreader.app.biz.book.domain.LocalChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ListenContentPresenter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ReadingPresenter;
import com.alnedex.hmreader.app.biz.book.reading.support.AnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.LocalTxtPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.NovelTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItemFactory;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.BuyPanelFactory;
import com.alnedex.hmreader.app.biz.book.reading.view.ReadingController;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.action.VipStats;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Desc: 听书效果封装
 */
public class ListenPresenter extends AbstractPlaybackController {
    /**
     * Loads chapters for the book. startPlayback attaches the callback controller before calling
     * loadChapter, so the loader's results reach this presenter.
     */
    private ReadingPresenter loader;
    /**
     * Set by checkAvailability even when the lookup fails. It stays null for web books, so
     * getNextChapterId then returns -1 and loadChapterContent passes null to PlayItemFactory.
     */
    private ICatalog catalog;
    /**
     * The chapter whose text the view shows. Loader callbacks, the player or handleIntent set it;
     * buildChapterText needs it non-null, and saveProgressAt skips its progress save while it is
     * null.
     */
    private IChapter currentChapter;

    protected ReadingView view;

    /**
     * Keeps the view for all UI output and builds the chapter loader for this book. startChapter
     * and startOffset go to the base class as the first position to load.
     */
    public ListenPresenter(ReadingView view, IBook book, int startChapter, int startOffset) {
        super(book, startChapter, startOffset);
        this.view = view;
        this.loader = new ListenContentPresenter(book);
    }

    @Override
    protected boolean canPlay() {
        // Reports playable only when a book is set and the base state is not 1. When this is
        // false, onPause calls play() instead of skipping to the next chapter.
        return getState() != 1 && book != null;
    }

    @Override
    protected void onChapterChanged(int chapterOffset) {
        // Keeps the local offset and the book's progress object in step, so a later save or reload
        // starts from the new offset.
        startOffset = chapterOffset;
        if (null != book) {
            book.getProgress().setLastReadChapterOffset(startOffset);
        }
    }

    @Override
    protected Observable<Boolean> checkAvailability() {
        if (book instanceof WebBook) { //网络书籍没有catalog
            return Observable.just(true);
        }
        // For other books the catalog is fetched. The flatMap stores whatever data the DTO
        // carries, even on failure, and emits the success flag as the availability result.
        return CatalogRepositoryFactory.create(book)
                .getCatalog(book)
                .flatMap(new Function<DTO<ICatalog>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(DTO<ICatalog> resultDTO) throws Exception {
                        catalog = resultDTO.data;
                        if (resultDTO.success()) { //书籍可用
                        }
                        return Observable.just(resultDTO.success());
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onReady(final boolean autoPlay) {
        PlayerService player = HMApp.getPlayer();
        // Nothing happens when there is no player or when the book is off the shelf.
        if (player != null && (book == null || !book.isOffTheShelf())) {
            int playState = player.getPlayState();
            // The playing state means the player is already active on something, and auto play is
            // suppressed. When it plays this book's chapter the view is restored from the player;
            // another book or chapter is played in its place.
            boolean isPlaying = playState == PlayState.STATE_PLAYING;
            boolean canAutoPlay = !isPlaying && autoPlay;
            // Reattaching needs player state 4 and a play item for this book at startChapter. With
            // requirePlaying true, findMatchingPlayItem also accepts only states 3 or 4, so only
            // state 4 gets through here.
            if (NumberUtils.isIn(playState, 4) && findMatchingPlayItem(book, startChapter, true) != null) {
                this.restoreFromPlayer(player);
            } else {
                // The shelf update runs first so its result is current before playback. Success
                // and failure both continue into startPlayback, so a failed update never blocks
                // listening.
                BookShelfModules.getInstance()
                        .updateBook(book)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RxVoid>() {
                            @Override
                            public void accept(RxVoid v) throws Exception { //正常进入播放
                                startPlayback(canAutoPlay);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception { // 异常下仍进入播放
                                startPlayback(canAutoPlay);
                            }
                        });
            }
        }
    }

    /**
     * Takes the book, chapter and offset from the player rather than from the intent, so the
     * screen follows what is actually playing. The chapter index text falls back to 1 when it does
     * not parse. The player's chapter must be non-null, because its info is read directly.
     */
    protected void restoreFromPlayer(PlayerService player) {
        this.book = player.getCurrentBook();
        currentChapter = player.getPlayingChapter();
        this.startChapter = NumberUtils.parseInt(currentChapter.getChapterInfo().getChapterIndex(), 1);
        this.startOffset = this.book.getProgress().getLastReadChapterOffset();
        this.view.showChapter(buildChapterText(), startChapter);
    }

    /**
     * Attaches a controller to the loader, then asks the loader to load startChapter at
     * startOffset; the loader reports back through the controller's callbacks. canAnchorSync
     * decides between an anchor switch and direct playback in readChapter.
     */
    protected void startPlayback(final boolean canAnchorSync) {
        loader.attachView(new ReadingController() {
            @Override
            public void startReading(IBook book) {
                ListenPresenter.this.view.showLoading();

            }

            @Override
            public void pauseReading(IBook book) {
                ListenPresenter.this.view.hideLoading();
            }

            @Override
            public void stopReading(IBook book) {
                ListenPresenter.this.view.hideLoading();
                // After a load failure, the toast tells a missing connection apart from other
                // failures.
                if (!IflyHelper.isConnectNetwork(ListenPresenter.this.view.getContext())) {
                    ListenPresenter.this.view.showToast(R.string.network_not_available);
                } else {
                    ListenPresenter.this.view.showToast("书籍目录加载失败，播放出错");
                }
            }

            @Override
            public void readChapter(IBook book, ICatalog catalog, IChapter chapter, int offset) {
                // Stored before either branch so that buildChapterText shows this chapter.
                currentChapter = chapter;
                // 依靠传入的是否为自动播放来定
                if (canAnchorSync) {
                    AnchorSwitcher switcher = new AnchorSwitcher(ListenPresenter.this.view.getActivity(), ListenPresenter.this.view);
                    switcher.switchAnchor(book, PlayItemFactory.createPlayItem(book, catalog, chapter), offset);
                } else {
                    // Without auto play, an item already loaded for this book and chapter is
                    // reused whatever the player state, because requirePlaying is false. A new
                    // item is built and played only when none matches.
                    PlayItem playItem = findMatchingPlayItem(ListenPresenter.this.book, startChapter, false);
                    if (null == playItem) {
                        playItem = PlayItemFactory.createPlayItem(ListenPresenter.this.book, catalog, chapter);
                        PlayerService player = HMApp.getPlayer();
                        if (player != null) {
                            player.play(playItem);
                        }
                    } else {
                        ListenPresenter.this.view.showChapter(buildChapterText(), startChapter);
                    }
                    // Anchor sync starts in both cases of this branch, once playback or the view
                    // has been set up.
                    startAnchorSync(ListenPresenter.this.view);
                }
                // onChapterReady fires after either branch.
                ListenPresenter.this.view.onChapterReady();
            }

            @Override
            public void openBookById(String bookId) {
                // The view title is set to the bookId string passed in.
                ListenPresenter.this.view.setTitle(bookId);
            }

            @Override
            public void openBook(Book key) {
            }

            @Override
            public Observable<DTO<IChapter>> loadChapterContent(final IBook book, ICatalogItem catalogItem, final IChapter content) {
                // The chapter's play item goes to the player before the purchase flow begins; it
                // is built with the catalog field, not with catalogItem.
                PlayerService player = HMApp.getPlayer();
                if (player != null) {
                    player.play(PlayItemFactory.createPlayItem(book, catalog, content));
                }
                // The returned Observable emits one DTO and completes. On success it emits code 0
                // with the bought chapter; on failure it emits code 3 with a business error.
                return Observable.create(new ObservableOnSubscribe<DTO<IChapter>>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void subscribe(final ObservableEmitter<DTO<IChapter>> emitter) throws Exception {
                        // The purchase call casts the activity to HMBaseActivity, the book to Book
                        // and the chapter to TextChapter. Other types throw inside subscribe, and
                        // RxJava delivers that as onError.
                        Bundle bundle = VipStats.buildVipLogBundle((HMBaseActivity) ListenPresenter.this.view.getActivity(), "8");
                        BuyPanelFactory.purchase((HMBaseActivity) ListenPresenter.this.view.getActivity(), (Book) book, (TextChapter) content, null, new ChapterOrderCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(TextChapter textChapter, OrderChapterInfo info) {
                                // The progress sync is fire-and-forget; the emission does not wait
                                // for it.
                                BookShelfModules.getInstance().syncProgress(book).subscribe();
                                DTO<IChapter> resultDTO = new DTO<IChapter>(0).setData(textChapter);
                                RxUtils.onNextAndComplete(emitter, resultDTO);
                            }

                            @Override
                            public void onFailed(IflyException error) {
                                ListenPresenter.this.view.hideLoading();
                                ListenPresenter.this.view.onBuyFailed();
                                DTO<IChapter> errorDTO = new DTO<IChapter>(3);
                                // A null error still produces an error DTO, with code -9999 and a
                                // generic message.
                                if (null == error) {
                                    errorDTO.setBusiError("-9999", "购买出错");
                                } else
                                    errorDTO.setBusiError(error.getCode(), error.getMessage());
                                RxUtils.onNextAndComplete(emitter, errorDTO);
                            }

                            @Override
                            public void onEnd() {
                                // Completing here also ends the stream if the flow finishes
                                // without emitting a result.
                                RxUtils.onComplete(emitter);

                            }
                        }, bundle);
                    }
                });
            }
        });
        // Loading begins only after attachView, so the callbacks above are in place for the
        // results.
        loader.loadChapter(book, startChapter, startOffset);
    }

    /**
     * Returns the player's current item only when it belongs to book, compared by bookId, and its
     * chapter index equals index; otherwise returns null. With requirePlaying true, player states
     * other than 3 and 4 also give null. Example: an EPUB item at spine 4 becomes index 5, so it
     * matches index 5.
     */
    protected static PlayItem findMatchingPlayItem(IBook book, int index, boolean requirePlaying) {
        PlayerService playerService = HMApp.getPlayer();
        PlayItem playItem = null;
        if (playerService != null) {
            int playState = playerService.getPlayState();
            playItem = playerService.getPlayItem();
            if (requirePlaying && !NumberUtils.isIn(playState, 3, 4)) {
                playItem = null;
            } else {
                if (null != playItem) {
                    // This defaults to chapter 1 when the item type is neither of the two text
                    // kinds nor an EPUB item (whose spine counts from 0) or its index text does not
                    // parse. Such an item then matches only a request for chapter 1.
                    int playingIndex = 1;
                    if (playItem instanceof LocalTxtPlayItem) {
                        playingIndex = NumberUtils.parseInt(((LocalTxtPlayItem) playItem).getChapterIndex(), 1);
                    } else if (playItem instanceof NovelTextPlayItem) {
                        playingIndex = NumberUtils.parseInt(((NovelTextPlayItem) playItem).getChapterIndexText(), 1);
                    } else if (playItem instanceof BaseEPubTextPlayItem) {
                        playingIndex = ((BaseEPubTextPlayItem) playItem).getSpineIndex() + 1;
                    }
                    IBook playingBook = playItem.getBook();
                    if (null == playingBook) {
                        playItem = null;
                    } else {
                        // Book IDs are compared with TextUtils.equals, so two null IDs count as
                        // equal.
                        if (!TextUtils.equals(playingBook.getBookId(), book.getBookId())) {
                            playItem = null;
                        } else if (playingIndex != index) {
                            playItem = null;
                        }
                    }
                }
            }
        }
        return playItem;
    }

    @Override
    protected void onError(Throwable throwable) {
        // Every load error reported by the base class shows the same catalog-failure toast.
        view.showToast("书籍目录加载失败");
    }

    @Override
    public void onPlayStarted() {
        // In base states 1 and 2 a tap does nothing, and in state 4 it defers to play(). Otherwise
        // the player's state decides: 4 pauses, 5 resumes, and any other state reloads the chapter
        // with auto play on, which goes through the anchor switch.
        int state = getState();
        if (state != 1 && state != 2) {
            if (state == 4) {
                play();
            } else {
                PlayerService player = HMApp.getPlayer();
                if (player != null) {
                    int playState = player.getPlayState();
                    if (NumberUtils.isIn(playState, 4)) {
                        // The stat records 1 when pausing and 0 when resuming.
                        BookListenStatApi.onClickPlayButton(view.getPagePath(), book, 1);
                        player.pause();
                    } else if (NumberUtils.isIn(playState, 5)) {
                        BookListenStatApi.onClickPlayButton(view.getPagePath(), book, 0);
                        player.resume();
                    } else {
                        startPlayback(true);
                    }
                }
            }
        }
    }

    @Override
    public void onSeek(int percent) {
        BookListenStatApi.onDragListenSeekBarEnd();

        // The same percent goes both to the saved progress and to the player.
        saveProgressAt(percent);
    }

    /**
     * Estimates the offset as percent of the current chapter's text length, saves it as TTS
     * progress stamped with server time and updates the shelf, then seeks the player. If the
     * player returns a non-negative real offset, that value replaces the estimate in memory and in
     * the book's progress.
     */
    private void saveProgressAt(int percent) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            if (null != currentChapter) {
                String content = currentChapter.getContent();
                if (StringUtils.isBlank(content)) {
                    startOffset = 0;
                } else {
                    // Multiplying first keeps integer precision: 2000 * 30 / 100 = 600, whereas 30
                    // / 100 alone would be 0.
                    startOffset = content.length() * percent / 100;
                }
                // This new progress object replaces the book's whole progress record, not only its
                // offset.
                BookProgress progress = new BookProgress(book.getBookId(), startChapter, startOffset, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime());
                book.setProgress(progress);
                BookShelfModules.getInstance().updateBook(book).subscribe();
            }
            // The seek runs even when currentChapter is null; a negative return leaves the
            // estimate in place.
            int realChapterOffset = player.seekTo(percent);
            if (realChapterOffset >= 0) {
                startOffset = realChapterOffset;
                if (null != book) {
                    book.getProgress().setLastReadChapterOffset(startOffset);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // When canPlay is false the tap falls back to play(). Otherwise it skips to the next
        // chapter. The exception is playing type 2 with no network and the next chapter not stored
        // locally: then it shows a network toast and pauses.
        if (!canPlay()) {
            play();
        } else {
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                boolean networkAvailable = IflyHelper.isConnectNetwork(view.getContext());
                if (player.getPlayingType() == 2 && !isChapterDownloaded() && !networkAvailable) {
                    view.showToast(R.string.network_not_available);
                    player.pause();
                } else {
                    player.playNextChapter();
                    BookListenStatApi.onClickNextListenChapter();
                }
            }
        }
    }

    /**
     * Tells whether the chapter after the one playing is stored locally. For a TextChapter it
     * checks both download and cache storage using the next chapter ID. A LocalChapter always
     * counts as available. Any other type, or no player or chapter, gives false.
     */
    private boolean isChapterDownloaded() {
        boolean isDownloaded = false;
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            IChapter playingChapter = player.getPlayingChapter();
            if (playingChapter != null) {
                int nextChapterId = getNextChapterId();
                String bookId = playingChapter.getBookId();
                if (playingChapter instanceof TextChapter) {
                    FileManager fileManager = FileManager.getInstance();
                    isDownloaded = fileManager.isChapterDownloaded(bookId, nextChapterId) || fileManager.isCacheChapterDownloaded(bookId, nextChapterId);
                } else if (playingChapter instanceof LocalChapter) {
                    isDownloaded = true;
                }
            }
        }
        return isDownloaded;
    }

    /**
     * Looks up the catalog entry at the playing index plus one. Returns -1 when there is no player
     * or catalog, when the index does not parse or is not positive, or when the lookup throws or
     * gives null. Example: playing index 7 reads catalog.get(8).
     */
    private int getNextChapterId() {
        int nextChapterId = -1;
        PlayerService player = HMApp.getPlayer();
        if (player != null && catalog != null) {
            IChapter playingChapter = player.getPlayingChapter();
            // The playing chapter is used without a null check; isChapterDownloaded calls this
            // only after confirming one exists.
            int currentChapterIndex = NumberUtils.parseInt(playingChapter.getChapterInfo().getChapterIndex(), -1);
            if (currentChapterIndex > 0) {
                ICatalogItem nextItem = null;
                try {
                    nextItem = catalog.get(currentChapterIndex + 1);
                } catch (Throwable ignore) {
                }
                if (null != nextItem) {
                    nextChapterId = nextItem.getChapterId();
                }
            }
        }
        return nextChapterId;
    }

    @Override
    public void onProgress(boolean fastForward, long currentProgress, long totalDuration) {
        if (fastForward) {
            BookListenStatApi.onClickNext15s();
            long effectProgress = 0;
            if (totalDuration != 0) {
                Logging.e("listen_dev", ">>>调整前时间：" + currentProgress / 1000 + "，总时长：" + totalDuration / 1000);
                // With strictly more than 15 s left, the move is 15 s; otherwise it jumps to the
                // end, which is 100 percent.
                if (totalDuration - currentProgress > 15000L) {
                    effectProgress = currentProgress + 15000L;
                } else {
                    effectProgress = totalDuration;
                }
                // The int cast truncates the percent: 10 s of 30 s gives 33.
                int percent = (int) ((effectProgress * 100.0f) / totalDuration);
                Logging.e("listen_dev", "<<<调整后时间：" + effectProgress / 1000 + "，总时长：" + totalDuration / 1000 + "，进度：" + percent);
                saveProgressAt(percent);
            }
        } else {
            BookListenStatApi.onClickPre15s();
            long effectProgress = 0;
            if (totalDuration != 0) {
                Logging.e("listen_dev", "<<<调整前时间：" + currentProgress / 1000 + "，总时长：" + totalDuration / 1000);
                // Within the first 15 s, a backward move lands on 0.
                if (currentProgress > 15000L) {
                    effectProgress = currentProgress - 15000L;
                } else {
                    effectProgress = 0;
                }
                int percent = (int) ((effectProgress * 100.0f) / totalDuration);
                Logging.e("listen_dev", "<<<调整后时间：" + effectProgress / 1000 + "，总时长：" + totalDuration / 1000 + "，进度：" + percent);
                saveProgressAt(percent);
            }
        }
    }

    @Override
    public void onStop() {
        // Opens the audio catalog for the book with the activity's log bundle; the activity must
        // be an HMBaseActivity.
        HMBaseActivity hmBaseActivity = (HMBaseActivity) view.getActivity();
        AudioCatalogActivity.start(hmBaseActivity, book, hmBaseActivity.getLogBundle());

        BookListenStatApi.onClickAudioCatalog();
    }

    @Override
    public void onNewIntent(Intent it) {
        if (it != null) {
            // A missing offset, or one of -1, leaves startOffset unchanged. Start and end default
            // to 0, and the highlight targets startChapter.
            int offset = it.getIntExtra("sentence.offset", -1);
            if (offset >= 0) {
                startOffset = offset;
            }
            Range range = new Range();
            int start = it.getIntExtra("sentence.start", 0);
            int end = it.getIntExtra("sentence.end", 0);
            range.setStart(start).setEnd(end);
            view.highlightSentence(startChapter, range);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void handleIntent(Intent intent) {
        // The base class handles the intent first. Then a catalog item under "chapter" sets the
        // title, the chapter and an optional offset, and the chapter's content is fetched so it
        // can be shown.
        super.handleIntent(intent);
        ICatalogItem chapterItem = (ICatalogItem) intent.getSerializableExtra("chapter");
        if (null != chapterItem) {
            view.setTitle(chapterItem.getName());

            startChapter = NumberUtils.parseInt(chapterItem.getChapterIndex(), 1);
            int offset = intent.getIntExtra("key.text.chapter.offset", -1);
            if (offset >= 0) {
                startOffset = offset;
            }
            // No scheduler is set here, so the callbacks run on whatever thread the repository
            // emits on.
            CatalogRepositoryFactory.create(book).getChapter(book, chapterItem)
                    .subscribe(new Consumer<DTO<IChapter>>() {
                        @Override
                        public void accept(DTO<IChapter> resultDTO) throws Exception {
                            if (resultDTO.success()) {
                                currentChapter = resultDTO.data;
                                view.showChapter(buildChapterText(), startChapter);
                            } else {
                                // On failure the view gets null text for the chapter, and
                                // currentChapter keeps its previous value.
                                view.showChapter(null, startChapter);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) throws Exception {
                            view.showChapter(null, startChapter);
                        }
                    });
        }
    }

    @SuppressWarnings("StringBuilderReplaceableByString")
    private String buildChapterText() {
        // Joins the chapter name, a newline and the content; currentChapter must be set first.
        return new StringBuilder().append(currentChapter.getChapterInfo().getName())
                .append("\n")
                .append(currentChapter.getContent())
                .toString();
    }

    @Override
    public View createView() {
        Logging.d("cover_dev", "coverView");
        View coverView;
        // Novel books get a cover image that Glide loads at the listen-cover dimensions. Every
        // other type gets an inflated layout showing the book name and a fixed TXT label.
        if (book.getType() == BookType.BOOK_TYPE_NOVEL) {
            ImageView imageView = new ImageView(view.getActivity());
            coverView = imageView;
            int width = IflyApplication.getApp().getResources().getDimensionPixelSize(R.dimen.book_listen_cover_width);
            int height = IflyApplication.getApp().getResources().getDimensionPixelSize(R.dimen.book_listen_cover_height);
            String cover = ImageUrlUtils.getCoverUrl(width, height, book);
            Glide.with(view.getContext()).load(cover).into(imageView);
        } else {
            coverView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_local_book_cover, null);
            TextView name = (TextView) coverView.findViewById(R.id.local_book_name);
            TextView type = (TextView) coverView.findViewById(R.id.local_book_type);
            name.setText(book.getName());
            type.setText("TXT");
        }
        return coverView;
    }
}
