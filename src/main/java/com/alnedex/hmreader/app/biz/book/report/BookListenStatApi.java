/*
 * Turns listening-screen actions into analytics events. Each static method fills a HashMap of
 * string parameters and passes it, with a fixed event code, to logEvent, which this class inherits
 * through StatHelper. The page and playback events share helpers. putBookDetailParams adds book
 * fields and putAnchorParams adds fields taken from the player. resolveBookSrcInfo decides where
 * the book came from, first from the caller's log Bundle through hasBookSrc and getBookSrcInfo,
 * then from BookSrcInfoManager by book id. The start, chapter-change and stop events build their
 * maps inside a Runnable given to CommonExecutor.execute, and onStartPlaying and onStopPlaying
 * share the start_playing_time preference so that a stop can report the time since the last start.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSrcInfo;
import com.alnedex.hmreader.app.bean.IBackAudio;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.HeadsetHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.common.db.BookSrcInfoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Description : 听书页面行为统计
 */
public class BookListenStatApi extends StatHelper {

    /**
     * Logs entry to the play page with the book details, its last-read chapter index, its source
     * and an entry code. A null path returns at once. Any exception while building the map, such
     * as from a null book or a null log Bundle, goes to ExceptionHandler.handle, and then no event
     * is sent.
     */
    public static void onEnterBookPlayPage(String path, final IBook book, Bundle logExtra) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookDetailParams(args, book);
            args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));

            // Source fields are resolved before the entry code is read; resolveBookSrcInfo tries
            // the Bundle first and then the database.
            BookSrcInfo bookSrcInfo = resolveBookSrcInfo(logExtra, path, book);
            putBookSrcParams(args, bookSrcInfo);

            // A missing from value keeps entry code 0. A present value is mapped by toEntryCode:
            // from_bookshelf gives 2, for example, and any unlisted value also gives 0.
            String fromBtn = logExtra.getString("from");
            String entryType = "0";
            if (fromBtn != null) {
                entryType = toEntryCode(fromBtn);
            }

            args.put("d_listen_entry", entryType);//听书入口

            Logging.d("BookListenStatAPI", "onEnterBookPlayPage args = " + args);
            logEvent("FT07001", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Reports that playback started and stamps the start time that onStopPlaying later reads. The
     * arguments are captured as finals, and all the work, including the null-path check, runs
     * inside the Runnable passed to CommonExecutor.execute. Without a player the Runnable returns,
     * and nothing is logged or stamped.
     */
    public static void onStartPlaying(final String path, final IBook book, final Bundle logExtra) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    return;
                }

                PlayerService player = HMApp.getPlayer();
                if (player == null) {
                    return;
                }

                try {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("d_path", path);
                    putBookDetailParams(args, book);

                    // Only the paid-chapter flag depends on book type. For a Book it is 1 when the
                    // last-read index is past startChargeChapter: index 12 with "10" gives 1, and
                    // index 10 gives 0. Local and web books always report 0, and web books add
                    // their progress URL instead of a chapter id.
                    if (book instanceof Book) {
                        Book b = (Book) book;
                        // Integer.parseInt throws NumberFormatException for a non-numeric
                        // startChargeChapter. The catch below receives it, and the whole event is
                        // dropped.
                        int startChargeChapter = Integer.parseInt(b.startChargeChapter);

                        if (book.getProgress().getLastReadChapterIndex() > startChargeChapter) {
                            args.put("i_ispaychapter", "1");
                        } else {
                            args.put("i_ispaychapter", "0");
                        }

                        // The chapter id is added only while PlayerService reports a paused state.
                        if (PlayerService.isPausedState()) {
                            args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));
                        }
                    } else if (book instanceof LocalBook) {
                        args.put("i_ispaychapter", "0");
                        if (PlayerService.isPausedState()) {
                            args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));
                        }
                    } else if (book instanceof WebBook) {
                        args.put("d_web_url", book.getProgress().getUrl());
                        args.put("i_ispaychapter", "0");
                    }

                    putAnchorParams(args, player);

                    // The brief content is the first 20 characters of the player's source text. A
                    // 35-character text is cut by substring(0, 20), a 12-character text is kept
                    // whole, and blank text adds nothing.
                    TtsPlayer ttsPlayer = player.getPlayer();
                    if (ttsPlayer != null) {
                        String srcText = ttsPlayer.getSourceText();
                        if (StringUtils.isNotBlank(srcText)) {
                            String text = srcText.length() > 20 ? srcText.substring(0, 20) : srcText;
                            args.put("i_listen_brief_content", text);
                        }
                    }

                    // The stamp is written only after the book, player and text fields succeed,
                    // and before the source lookup. A failure earlier in this block leaves the old
                    // stored value, while a failure after this point still leaves the new stamp.
                    PreferenceUtils.getInstance().putLong("start_playing_time", System.currentTimeMillis());

                    BookSrcInfo bookSrcInfo = resolveBookSrcInfo(logExtra, path, book);
                    putBookSrcParams(args, bookSrcInfo);

                    // Background-audio fields appear only when the player has a back audio: its
                    // type (1 for a LocalBackAudioItem, 0 for any other kind), its id, its name
                    // and its volume.
                    IBackAudio backAudio = player.getBackAudio();
                    if (backAudio != null) {
                        if (backAudio instanceof LocalBackAudioItem) {
                            args.put("i_bgm_type", "1");
                        } else {
                            args.put("i_bgm_type", "0");
                        }

                        //背景音特征
                        args.put("d_bgm_id", String.valueOf(backAudio.getPlayId()));
                        args.put("d_bgm_name", backAudio.getPlayName());
                        // The custom volume is reported only when it parses to a number above
                        // zero, with -1 passed as parseFloat's fallback. The stored default "-1"
                        // and a value of "0" both fail this test, and then the default-volume
                        // preference is used, which itself defaults to "0.40".
                        String customVol = BackAudioPreference.getInstance().getStringOrDefault("key_back_audio_custom_vol", "-1");
                        if (!(NumberUtils.parseFloat(customVol, -1) > 0)) {
                            customVol = BackAudioPreference.getInstance().getStringOrDefault("key_back_audio_def_vol", "0.40");
                        }
                        args.put("d_bgm_vol", customVol);//背景音音量
                    }

                    // The listen type is 2 when HeadsetHelper reports a plugged headset and 1
                    // otherwise.
                    args.put("d_listen_type", HeadsetHelper.isHeadsetPlugged() ? "2" : "1");

                    Logging.d("BookListenStatAPI", "onStartPlaying args = " + args);
                    logEvent("FT07002", args);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * Reports a change to another chapter during playback. Unlike onStartPlaying, a missing player
     * does not stop the event; only the player and background-audio fields are skipped. For Book
     * and LocalBook the chapter id is the newChapter argument, while the Book paid flag compares
     * the progress's last-read index with startChargeChapter.
     */
    public static void onPlayingChapterChanged(final String path, final IBook book, final Bundle logExtra, int oldChapter, final int newChapter) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    return;
                }

                try {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("d_path", path);
                    putBookDetailParams(args, book);


                    PlayerService player = HMApp.getPlayer();
                    if (book instanceof Book) {
                        Book b = (Book) book;
                        int startChargeChapter = Integer.parseInt(b.startChargeChapter);

                        if (book.getProgress().getLastReadChapterIndex() > startChargeChapter) {
                            args.put("i_ispaychapter", "1");
                        } else {
                            args.put("i_ispaychapter", "0");
                        }

                        args.put("i_txtchapterid", String.valueOf(newChapter));
                    } else if (book instanceof LocalBook) {
                        args.put("i_txtchapterid", String.valueOf(newChapter));
                        args.put("i_ispaychapter", "0");
                    } else if (book instanceof WebBook) {
                        args.put("d_web_url", book.getProgress().getUrl());
                        args.put("i_ispaychapter", "0");
                    }

                    if (player != null) {
                        putAnchorParams(args, player);

                        IBackAudio backAudio = player.getBackAudio();
                        if (backAudio != null) {
                            if (backAudio instanceof LocalBackAudioItem) {
                                args.put("i_bgm_type", "1");
                            } else {
                                args.put("i_bgm_type", "0");
                            }
                            args.put("d_bgm_id", backAudio.getPlayId());
                            args.put("d_bgm_name", backAudio.getPlayName());

                            // The volume rule is the same as in onStartPlaying: a custom value
                            // counts only when it parses above zero, and otherwise the
                            // default-volume preference is used.
                            String customVol = BackAudioPreference.getInstance().getStringOrDefault("key_back_audio_custom_vol", "-1");
                            if (!(NumberUtils.parseFloat(customVol, -1) > 0)) {
                                customVol = BackAudioPreference.getInstance().getStringOrDefault("key_back_audio_def_vol", "0.40");
                            }
                            args.put("d_bgm_vol", customVol);
                        }
                    }

                    // The null check lets the event go out without source fields when
                    // resolveBookSrcInfo yields nothing.
                    BookSrcInfo bookSrcInfo = resolveBookSrcInfo(logExtra, path, book);
                    if (bookSrcInfo != null) {
                        putBookSrcParams(args, bookSrcInfo);
                    }

                    // The listen type is again 2 with a plugged headset and 1 without one.
                    args.put("d_listen_type", HeadsetHelper.isHeadsetPlugged() ? "2" : "1");

                    Logging.d("BookListenStatAPI", "onPlayingChapterChanged args = " + args);
                    logEvent("FT07003", args);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * Logs leaving the play page with the book details and the last-read chapter index. It runs on
     * the calling thread, and a null path returns before anything is built.
     */
    public static void onLeaveBookPlayPage(String path, IBook book) {
        if (path == null) {
            return;
        }

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookDetailParams(args, book);
            args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));

            logEvent("FT07006", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Reports that playback stopped, taking the book from the player rather than from the caller.
     * A null path, player or current book ends the Runnable without logging. The method also
     * measures listening time since the last onStartPlaying stamp and then resets the stamp.
     */
    public static void onStopPlaying(final String path) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    return;
                }

                PlayerService player = HMApp.getPlayer();
                if (player == null) {
                    return;
                }

                IBook book = player.getCurrentBook();
                if (book == null) {
                    return;
                }

                try {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("d_path", path);
                    putBookDetailParams(args, book);

                    args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));

                    // Only a Book can report a paid chapter, using the same
                    // index-past-startChargeChapter test as onStartPlaying. Every other book type
                    // reports 0.
                    if (book instanceof Book) {
                        Book b = (Book) book;
                        int startChargeChapter = Integer.parseInt(b.startChargeChapter);
                        if (book.getProgress().getLastReadChapterIndex() > startChargeChapter) {
                            args.put("i_ispaychapter", "1");
                        } else {
                            args.put("i_ispaychapter", "0");
                        }
                    } else {
                        args.put("i_ispaychapter", "0");
                    }

                    putAnchorParams(args, player);

                    // -1000 means no start time has been recorded
                    long startTime = PreferenceUtils.getInstance().getLong("start_playing_time");
                    // For example, a stamp 12,345 ms before now gives 12.345 seconds, which the
                    // #.# pattern formats as "12.3". An exact 60,000 ms formats as "60", with no
                    // decimal part.
                    if (startTime != -1000) {
                        long now = System.currentTimeMillis();
                        long duration = now - startTime;
                        float duration_s = duration / 1000f;
                        DecimalFormat df = new DecimalFormat("#.#");
                        args.put("i_time_len", df.format(duration_s));
                    }
                    // The reset runs whether or not a stamp existed, so a second stop without a
                    // new start leaves out i_time_len.
                    PreferenceUtils.getInstance().putLong("start_playing_time", -1000);

                    // The stop moment is sent as epoch milliseconds, read again here instead of
                    // reusing the value taken for the duration.
                    args.put("i_t_point", String.valueOf(System.currentTimeMillis()));
                    logEvent("FT07007", args);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * Logs the add-to-shelf prompt for a concrete Book. It uses readTextChapterId, not progress
     * data, for both the chapter id and the paid test. The resource type is always added.
     */
    public static void onTipAddToShelf(String path, Book book, TextChapter newChapter, int oldChapter) {
        if (path == null) {
            return;
        }

        // Only NumberFormatException is caught here, for example from parsing startChargeChapter.
        // Any other exception, such as from a null book, reaches the caller.
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookParams(args, book);
            args.put("i_txtchapterid", String.valueOf(book.readTextChapterId));
            int startChargeChapter = Integer.parseInt(book.startChargeChapter);
            args.put("i_ispaychapter", book.readTextChapterId > startChargeChapter ? "1" : "0");
            // The audio source is added only when the book names a non-blank audio source site.
            if (!StringUtils.isBlank(book.getAudioSourceSite())) {
                args.put("i_audio_source", book.getAudioSource() + "");
            }
            args.put("i_res_type", book.getResourceType() + "");

            Logging.d("BookListenStatAPI", "onTipAddToShelf args = " + args.toString());
            logEvent("FT07008", args);
        } catch (NumberFormatException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 点击播放按钮
     */
    public static void onClickPlayButton(String path, final IBook book, int playAction) {
        // Logs a tap on the play button with the book details, the last-read chapter index and the
        // caller's playAction code. As in onTipAddToShelf, only NumberFormatException is caught,
        // so other exceptions reach the caller.
        if (path == null) {
            return;
        }

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookDetailParams(args, book);
            args.put("i_txtchapterid", book.getProgress().getLastReadChapterIndex() + "");
            args.put("i_play_action", playAction + "");

            Logging.d("BookListenStatAPI", "onClickPlayButton args = " + args.toString());
            logEvent("FT07011", args);
        } catch (NumberFormatException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 点击下一章节
     */
    public static void onClickNextListenChapter() {
        // Sends a next-chapter event with an empty map; any failure goes to ExceptionHandler.
        try {
            HashMap<String, String> args = new HashMap<>();
            Logging.d("BookListenStatAPI", "onClickNextListenChapter args=" + args);
            logEvent("FT07012", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 快进15s
     */
    public static void onClickNext15s() {
        // Sends the fifteen-second forward event with an empty map.
        try {
            HashMap<String, String> args = new HashMap<>();
            Logging.d("BookListenStatAPI", "onClickNext15s args=" + args);
            logEvent("FT07014", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 快退15s
     */
    public static void onClickPre15s() {
        // Sends the fifteen-second back event with an empty map.
        try {
            HashMap<String, String> args = new HashMap<>();
            Logging.d("BookListenStatAPI", "onClickPre15s args=" + args);
            logEvent("FT07015", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 拖动听书进度条结束
     */
    public static void onDragListenSeekBarEnd() {
        // Sends the seek-bar drag-end event with an empty map.
        try {
            HashMap<String, String> args = new HashMap<>();
            Logging.d("BookListenStatAPI", "onDragListenSeekBarEnd args=" + args);
            logEvent("FT07016", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 朗读人姿态变化
     */
    public static void onHostPositionChanged(VirtualResult virtualResult, int position) {
        // Sends the host fields taken from the VirtualResult, plus the caller's position index as
        // a decimal string.
        try {
            HashMap<String, String> args = new HashMap<>();
            putVirtualHostParams(args, virtualResult);
            args.put("i_host_position", String.valueOf(position));
            logEvent("FT07017", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The speed string is forwarded unchanged as i_host_speed, in whatever form the caller gives
     * it.
     */
    public static void onAdjustVoiceSpeed(String args) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("i_host_speed", args);
            Logging.d("BookListenStatAPI", "onAdjustVoiceSpeed args=" + params);
            logEvent("FT07018", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The id and type are included only when not blank. The name is always put, even when null,
     * because HashMap accepts null values.
     */
    public static void onChangeBackAudio(String backAudioName, String backAudioId, String backAudioType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (StringUtils.isNotBlank(backAudioId)) {
                params.put("d_bgm_id", backAudioId);
            }
            params.put("d_bgm_name", backAudioName);
            if (StringUtils.isNotBlank(backAudioType)) {
                params.put("i_bgm_type", backAudioType);
            }
            Logging.d("BookListenStatAPI", "onChangeBackAudio args=" + params);
            logEvent("FT07019", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Sends an event with an empty map, in the same pattern as the tap events above.
     */
    public static void onShowBookLrc() {
        try {
            HashMap<String, String> params = new HashMap<>();
            Logging.d("BookListenStatAPI", "onShowBookLrc args=" + params);
            logEvent("FT07021", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Sends an event with an empty map.
     */
    public static void onShowBookCover() {
        try {
            HashMap<String, String> params = new HashMap<>();
            Logging.d("BookListenStatAPI", "onShowBookCover args=" + params);
            logEvent("FT07022", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Sends an event with an empty map.
     */
    public static void onClickAudioCatalog() {
        try {
            HashMap<String, String> params = new HashMap<>();
            Logging.d("BookListenStatAPI", "onClickAudioCatalog args=" + params);
            logEvent("FT07023", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The timing type is forwarded as given under d_timing_type.
     */
    public static void onSelectTiming(String timingType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_timing_type", timingType);
            Logging.d("BookListenStatAPI", "onClickAudioCatalog args=" + params);
            logEvent("FT07024", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Unlike the page and playback events, a null path does not stop this one; the map simply
     * holds a null value. Book fields come from putBookParams rather than putBookDetailParams.
     */
    public static void onClickShare(String path, IBook book, int shareTo) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            putBookParams(params, book);
            params.put("d_share_type", String.valueOf(shareTo));
            Logging.d("BookListenStatAPI", "onClickShare args=" + params);
            logEvent("FT07025", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void onListenEvent26() {
        try {
            // Casting null to HashMap binds the call to the logEvent form that takes a map, so the
            // event goes out with no parameter map. Failures here are only logged by message and
            // are not passed to ExceptionHandler.
            logEvent("FT07026", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onListenEvent27() {
        try {
            // Uses the same pattern as onListenEvent26: no parameters, and any failure is only
            // logged.
            logEvent("FT07027", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onNotificationPlayPause() {
        try {
            // Sends the notification play/pause event with no parameter map.
            logEvent("FT07030", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onNotificationNext() {
        try {
            // Sends the notification next event with no parameter map.
            logEvent("FT07031", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onListenEvent32() {
        try {
            // Uses the same pattern as onListenEvent26.
            logEvent("FT07032", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onNotificationClose() {
        try {
            // Sends the notification close event with no parameter map.
            logEvent("FT07033", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onListenEvent34() {
        try {
            // Uses the same pattern as onListenEvent26.
            logEvent("FT07034", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("jdoe", e.getMessage());
        }
    }

    public static void onNetworkEvent35() {
        // Network events 35 to 38 each send only the current network type. They have no try block,
        // so an exception from getNetworkType or logEvent reaches the caller.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_network_type", getNetworkType());

        logEvent("FT07035", params);
    }

    public static void onNetworkEvent36() {
        // Same as onNetworkEvent35, with a different event code.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_network_type", getNetworkType());

        logEvent("FT07036", params);
    }

    public static void onNetworkEvent37() {
        // Same as onNetworkEvent35, with a different event code.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_network_type", getNetworkType());

        logEvent("FT07037", params);
    }

    public static void onNetworkEvent38() {
        // Same as onNetworkEvent35, with a different event code.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_network_type", getNetworkType());

        logEvent("FT07038", params);
    }

    /**
     * 点击tab
     */
    public static void onVoiceTabEvent(int tabPosition, int voiceMineNumber, int voiceReceivedNumber) {
        // Sends the tab index and the caller's two voice counts, all as decimal strings. There is
        // no try block, so failures reach the caller.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_tab_position", String.valueOf(tabPosition));
        params.put("i_voice_mine_number", String.valueOf(voiceMineNumber));
        params.put("i_voice_received_number", String.valueOf(voiceReceivedNumber));

        logEvent("FT07040", params);
    }

    /**
     * tab 点击
     */
    public static void onTabSelected(int position) {
        // Sends only the tab index, again without a try block.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_tab_position", String.valueOf(position));

        logEvent("FT07041", params);
    }

    /**
     * 背景音乐名称统计
     */
    public static void onEventBgmName47(String name) {
        // Failures are logged with the text built by ExceptionUtils.buildException instead of
        // going to ExceptionHandler.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_bgm_name", name);
            logEvent("FT07047", params);
        } catch (Exception e) {
            Logging.e("asmith", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 背景音乐名称统计
     */
    public static void onEventBgmName48(String name) {
        // Same as onEventBgmName47, with a different event code.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_bgm_name", name);
            logEvent("FT07048", params);
        } catch (Exception e) {
            Logging.e("asmith", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 根据{@code bundle} 里的数据返回一个{@link BookSrcInfo}对象.
     */
    public static BookSrcInfo getBookSrcInfo(Bundle bundle, String path, IBook book) {
        // Builds a BookSrcInfo from the log Bundle alone. The Bundle must be non-null, which
        // resolveBookSrcInfo ensures through hasBookSrc, and the book must be non-null for
        // getBookId. The extension starts as the page path.
        String bookSrcId = "";
        String bookSrcExt = path;
        String bookSrcName = "";
        String bookSrcEndTime = "";
        String bookSrcDetailType = "";

        // Type 1 takes the id and name from the channel keys and keeps the path as the extension.
        // Type 3 leaves the id empty and uses the search keyword as the name. A missing or other
        // type keeps an empty id and name and clears the extension. For example, type "3" with
        // keyword "poems" gives id "", name "poems" and the path as the extension.
        String bookSrcType = bundle.getString("log.book_src_type");
        if (bookSrcType != null) {
            if (bookSrcType.equals("1")) {
                bookSrcId = bundle.getString("log.channel.id");
                bookSrcName = bundle.getString("log.channel.title");
            } else if (bookSrcType.equals("3")) {
                bookSrcId = "";
                bookSrcName = bundle.getString("log.book_src_keyword");
            } else {
                bookSrcExt = "";
            }
        } else {
            bookSrcExt = "";
        }

        // An activity entry overrides everything set above. It forces type 2 and takes the id,
        // title, position, kind and end time from the OppAct, so a Bundle with no type at all
        // still yields type 2 when it carries an activity.
        OppAct oppAct = (OppAct) bundle.getSerializable("log.activityInfo");
        if (oppAct != null) {
            bookSrcType = "2";
            bookSrcId = String.valueOf(oppAct.id);
            bookSrcName = oppAct.title;
            bookSrcExt = String.valueOf(oppAct.posId);
            bookSrcDetailType = String.valueOf(oppAct.type);
            bookSrcEndTime = String.valueOf(oppAct.endTime);
        }

        BookSrcInfo bookSrcInfo = new BookSrcInfo();
        bookSrcInfo.setBookId(book.getBookId());
        bookSrcInfo.setBookSrcType(bookSrcType);
        bookSrcInfo.setBookSrcId(bookSrcId);
        bookSrcInfo.setBookSrcName(bookSrcName);
        bookSrcInfo.setBookSrcDetailType(bookSrcDetailType);
        bookSrcInfo.setBookSrcExt(bookSrcExt);
        bookSrcInfo.setBookSrcEndTime(bookSrcEndTime);

        return bookSrcInfo;
    }

    /**
     * Prefers source data from the log Bundle and falls back to BookSrcInfoManager.findByBookId
     * when hasBookSrc rejects the Bundle or the built info reports a null type. For example, a
     * Bundle with no type and no activity passes hasBookSrc and falls back once getBookSrcInfo's
     * result reports a null type. A Bundle with type "5" and no activity fails hasBookSrc and goes
     * straight to the lookup.
     */
    public static BookSrcInfo resolveBookSrcInfo(Bundle logBundle, String path, IBook book) {
        BookSrcInfo bookSrcInfo;
        if (hasBookSrc(logBundle)) {
            bookSrcInfo = getBookSrcInfo(logBundle, path, book);
            if (bookSrcInfo.getBookSrcType() == null) {
                bookSrcInfo = BookSrcInfoManager.getInstance().findByBookId(book.getBookId());
            }
        } else {
            bookSrcInfo = BookSrcInfoManager.getInstance().findByBookId(book.getBookId());
        }
        return bookSrcInfo;
    }

    /**
     * Returns false only for a null Bundle, or for a present type other than 1 or 3 with no
     * activity entry. A missing type returns true at once, so getBookSrcInfo still gets the chance
     * to pick up an activity.
     */
    private static boolean hasBookSrc(Bundle logBundle) {
        if (logBundle == null) {
            return false;
        }
        String type = logBundle.getString("log.book_src_type");
        if (type == null) {
            return true;
        }

        boolean hasChannel = type.equals("1");
        boolean hasSearch = type.equals("3");
        boolean hasActivity = logBundle.getSerializable("log.activityInfo") != null;

        return hasActivity || hasChannel || hasSearch;
    }

    /**
     * Maps the from value to an entry code string: shortcut 1, bookshelf 2, book detail 3, read
     * bottom 5, menu listen 6, menu anchor 7, listen recommend 8, and anything else 0; no input
     * gives 4. A switch on a null String throws, which is why onEnterBookPlayPage checks for null
     * before calling.
     */
    private static String toEntryCode(String from) {
        String entryType;
        switch (from) {
            case "from_shortcut":
                entryType = "1";
                break;
            case "from_bookshelf":
                entryType = "2";
                break;
            case "from_book_detail":
                entryType = "3";
                break;
            case "from_read_bottom":
                entryType = "5";
                break;
            case "from_menu_listen":
                entryType = "6";
                break;
            case "from_menu_anchor":
                entryType = "7";
                break;
            case "from_listen_recommend":
                entryType = "8";
                break;
            default:
                entryType = "0";
        }
        return entryType;
    }
}
