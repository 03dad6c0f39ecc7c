/*
 * Builds analytics events for the reading screen. Each report method fills a String-to-String map
 * of d_ and i_ keys and hands it to logEvent under a fixed event id. reportReadOpen and
 * reportNewChapter build their maps inside a task passed to CommonExecutor.execute; the rest run
 * directly on the caller's thread. Shared book fields come from the inherited putBookParams and
 * putBookSrcParams, and private helpers turn settings such as flip mode, background and entry
 * source into numeric string codes. reportReadOpen stores the open time in the stat_start_read
 * preference, which reportLeaveReadPage later reads to compute reading time, so an open must be
 * reported before the matching leave. Most methods catch every Exception and pass it to
 * ExceptionHandler.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.os.Bundle;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSrcInfo;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.stat.StatReporter;
import com.alnedex.hmreader.common.db.BookSrcInfoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 书籍阅读统计API
 */
public class BookReadStat extends StatHelper {

    private static final String TAG = "BookReadStatAPI";

    /**
     * The whole body, including the path check, is wrapped in a Runnable given to
     * CommonExecutor.execute. Everything it reads, from book progress to ReadSettings values, is
     * read when that task runs, not when this method is called.
     */
    public static void reportReadOpen(final String path, final IBook book, final Bundle extras) {
        CommonExecutor.execute(new Runnable() {
            public void run() {
                // The null check sits inside the task, so a null path still schedules a task,
                // which then exits without logging.
                if (path == null) return;

                try {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("d_path", path);
                    putBookParams(args, book);
                    if (book instanceof Book) {
                        int lastReadChapter = book.getProgress().getLastReadChapterIndex();
                        args.put("i_txtchapterid", String.valueOf(lastReadChapter));
                        Book realBook = (Book) book;
                        // startChargeChapter is parsed with -1 as the fallback, and -1 is treated
                        // as having no pay threshold, so the chapter is reported as "0". Example:
                        // threshold "20" with last read index 25 gives "1"; with index 19 it gives
                        // "0".
                        int startPayChapter = NumberUtils.parseInt(realBook.startChargeChapter, -1);
                        if (startPayChapter != -1) {
                            args.put("i_ispaychapter", lastReadChapter >= startPayChapter ? "1" : "0");
                        } else {
                            args.put("i_ispaychapter", "0");
                        }
                        // This check comes after the threshold check on purpose: a free book
                        // always ends with "0", replacing a "1" computed above.
                        if (realBook.isFree()) {
                            args.put("i_ispaychapter", "0");
                        }
                    } else if (book instanceof WebBook) {
                        // Web books report their progress URL instead of a chapter id, and always
                        // report a non-pay chapter.
                        args.put("d_web_url", ((WebBook) book).getProgress().getUrl());
                        args.put("i_ispaychapter", "0");
                    } else if (book instanceof LocalBook) {
                        // Local books report their last read index and always report a non-pay
                        // chapter.
                        args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));
                        args.put("i_ispaychapter", "0");
                    }
                    // Source info is resolved from extras, path and book and merged into args
                    // before the activity fields from the bundle are added.
                    BookSrcInfo bookSrcInfo = BookListenStatApi.resolveBookSrcInfo(extras, path, book);
                    putBookSrcParams(args, bookSrcInfo);
                    logActivityFromBundle(extras, args);
                    //添加阅读入口来源字段
                    String readEntry = "0";
                    // A missing "from" key makes getString return null, which keeps the entry code
                    // at "0".
                    String from = extras.getString("from");
                    if (from != null) {
                        readEntry = fromCode(from);
                    }
                    args.put("d_read_entry", readEntry);
                    // Codes "5" and "6" are what fromCode returns for from_listen_back and
                    // from_listen_read_btn. Only those two entries add the lyric display state.
                    if (readEntry.equals("5") || readEntry.equals("6")) {
                        int isShowLyric = ReadingView.getLyricShowState(HMApp.getApp());
                        args.put("d_listen_lyric_state", String.valueOf(isShowLyric));
                    }
                    // These are the current static ReadSettings values at the moment the task
                    // runs.
                    args.put("d_font_name", ReadSettings.systemFontName);
                    args.put("d_font_size", String.valueOf(ReadSettings.fontSize));
                    args.put("d_font_id", ReadSettings.fontId);
                    args.put("d_bright_val", String.valueOf(ReadSettings.brightness));
                    // turningTypeCode translates the effective flip mode; for example, mode 3 is
                    // sent as "2".
                    args.put("d_turning_type", turningTypeCode(ReadSettings.getEffectiveFlipMode()));
                    ReadingTheme theme = ReadSettings.getTheme();
                    if (theme != null) {
                        // When there is no theme, the d_read_bg_type key is simply absent.
                        args.put("d_read_bg_type", backgroundCode(theme.getName()));
                    }
                    PlayerService mPlayer = HMApp.getPlayer();
                    // A null player counts as not listening.
                    boolean isListen = mPlayer != null && mPlayer.isPlaying();
                    args.put("i_is_listen", isListen ? "1" : "0");
                    // Stores the open time for reportLeaveReadPage. It is written before the event
                    // is logged, so if a later step throws, the new timestamp is still kept.
                    PreferenceUtils.getInstance().putLong("stat_start_read", System.currentTimeMillis());

                    // Book types 3 and 4 always report orientation "1". Other types follow the
                    // stored read orientation: 1 maps to "1" and any other value to "2".
                    if (book.getType() == 3 || book.getType() == 4) {
                        args.put("d_orientation", "1");
                    } else {
                        if (AnchorPreferences.getInstance().getReadOrientation() == 1) {
                            args.put("d_orientation", "1");
                        } else {
                            args.put("d_orientation", "2");
                        }
                    }

                    StatReporter.logEvent("FT06001", args);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * Maps the flip mode to a reported code: 0 gives "1", 2 gives "3", 3 gives "2" and 4 gives
     * "4". Mode 1 and any other value fall through to "0".
     */
    private static String turningTypeCode(int turningType) {
        String turningTypeCode = "0";
        switch (turningType) {
            case 0:
                turningTypeCode = "1";
                break;
            case 2:
                turningTypeCode = "3";
                break;
            case 3:
                turningTypeCode = "2";
                break;
            case 4:
                turningTypeCode = "4";
                break;
        }
        return turningTypeCode;
    }

    /**
     * path and book are checked on the caller's thread before anything is scheduled, so a null for
     * either sends nothing. The chapter id sent is the caller's chapterId, not the stored
     * progress.
     */
    public static void reportNewChapter(final String path, final IBook book, final int chapterId, final Bundle extras, final boolean isListen) {
        if (path == null || book == null) return;

        CommonExecutor.execute(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("d_path", path);
                    putBookParams(args, book);
                    if (book instanceof Book) {
                        Book realBook = (Book) book;
                        args.put("i_txtchapterid", String.valueOf(chapterId));
                        int startPayChapter = NumberUtils.parseInt(realBook.startChargeChapter, -1);
                        if (startPayChapter != -1) {
                            // Same threshold rule as in reportReadOpen, applied to chapterId:
                            // threshold "10" with chapterId 10 gives "1".
                            args.put("i_ispaychapter", chapterId >= startPayChapter ? "1" : "0");
                        } else {
                            args.put("i_ispaychapter", "0");
                        }
                    } else if (book instanceof WebBook) {
                        args.put("d_web_url", ((WebBook) book).getProgress().getUrl());
                    } else if (book instanceof LocalBook) {
                        args.put("i_txtchapterid", String.valueOf(chapterId));
                    }
                    // This free-book override applies to every book type. A WebBook that is not
                    // free ends up with no i_ispaychapter key at all.
                    if (book.isFree()) {
                        args.put("i_ispaychapter", "0");
                    }
                    BookSrcInfo bookSrcInfo = BookListenStatApi.resolveBookSrcInfo(extras, path, book);
                    putBookSrcParams(args, bookSrcInfo);
                    // Listening state comes from the caller's flag here, not from the live player
                    // as in reportReadOpen.
                    args.put("i_is_listen", isListen ? "1" : "0");
                    Logging.d(TAG, "onEnterNewChapter args = " + args.toString());
                    StatReporter.logEvent("FT06002", args);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * 阅读放入书架tip
     *
     * @param path path
     * @param book book
     */
    public static void reportTipAddToShelf(String path, Book book, TextChapter textChapter, int chapterIndex) {
        // Runs on the caller's thread and applies the threshold rule to chapterIndex.
        if (path == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookParams(args, book);
            int startPayChapter = NumberUtils.parseInt(book.startChargeChapter, -1);
            if (startPayChapter != -1) {
                args.put("i_ispaychapter", chapterIndex >= startPayChapter ? "1" : "0");
            } else {
                args.put("i_ispaychapter", "0");
            }
            if (book.isFree()) {
                args.put("i_ispaychapter", "0");
            }
            // chapterIndex and the threshold result are only defaults. A non-null textChapter
            // replaces both with its chapterId and TextChapter.isPayChapter, and this replacement
            // also overrides the free-book "0" set above.
            args.put("i_txtchapterid", "" + chapterIndex);
            if (textChapter != null) {
                args.put("i_txtchapterid", String.valueOf(textChapter.chapterId));
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, textChapter) ? "1" : "0");
            }
            Logging.d(TAG, "onTipAddToShelf args = " + args.toString());
            StatHelper.logEvent("FT06003", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * 章节尾tip
     *
     * @param path path
     * @param book book
     */
    public static void reportChapterTip(String path, IBook book, TextChapter textChapter, int chapterIndex) {
        if (path == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookParams(args, book);
            // Only a Book has startChargeChapter. Any other IBook keeps -1 and is reported as "0",
            // unless the free check or textChapter sets otherwise.
            int startPayChapter = -1;
            if (book instanceof Book) {
                startPayChapter = NumberUtils.parseInt(((Book) book).startChargeChapter, -1);
            }
            if (startPayChapter != -1) {
                args.put("i_ispaychapter", chapterIndex >= startPayChapter ? "1" : "0");
            } else {
                args.put("i_ispaychapter", "0");
            }
            if (book.isFree()) {
                args.put("i_ispaychapter", "0");
            }
            // chapterIndex is the fallback id. A non-null textChapter replaces both fields, and
            // its isPayChapter result wins over the free-book override.
            args.put("i_txtchapterid", String.valueOf(chapterIndex));
            if (textChapter != null) {
                args.put("i_txtchapterid", String.valueOf(textChapter.chapterId));
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, textChapter) ? "1" : "0");
            }
            StatHelper.logEvent("FT06004", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 离开阅读页
     *
     * @param path path
     * @param book book
     */
    public static void reportLeaveReadPage(String path, IBook book) {
        if (path == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookParams(args, book);
            // Elapsed milliseconds since the stored open time, converted to seconds. Example:
            // opened at 1,000,000 ms and left at 1,125,340 ms gives 125.34, which the "#.#"
            // pattern formats as "125.3".
            float readTime = (System.currentTimeMillis() - PreferenceUtils.getInstance().getLong("stat_start_read")) / 1000f;  //离开时计算阅读时长
            args.put("i_time_len", new DecimalFormat("#.#").format(readTime));
            PlayerService mPlayer = HMApp.getPlayer();
            // Listening state is read from the live player at leave time; a null player counts as
            // not listening.
            boolean isListen = mPlayer != null && mPlayer.isPlaying();
            args.put("i_is_listen", isListen ? "1" : "0");

            Logging.d(TAG, "onLeavingReadPage args = " + args.toString());
            StatHelper.logEvent("FT06005", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * 阅读器广告点击
     *
     * @param adId adId
     */
    public static void reportReaderAdClick(String adId) {
        try {
            HashMap<String, String> args = new HashMap<>();
            // The operate type and ad source are fixed at "1" and "2"; only the ad id changes
            // between calls.
            args.put("d_operatetype", "1");
            args.put("d_adsource", "2");
            args.put("d_ad_id", adId);//广告id
            Logging.d(TAG, "onClickReaderAD args = " + args.toString());
            StatHelper.logEvent("FT06010", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 阅读器文本目录点击
     *
     * @param path path
     * @param book book
     */
    public static void reportCatalogClick(String path, IBook book) {
        // Any book that is not a Book is rejected with an error log before the path is even
        // checked, so no event is sent for it.
        if (!(book instanceof Book)) {
            Logging.e("readdev", "目前只支持Book类型的书籍埋点");
            return;
        }
        Book textBook = (Book) book;
        if (path == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookParams(args, book);
            // The chapter fields come from the Book's readTextChapterId and latestChapterCount,
            // not from its progress object.
            args.put("i_txtchapterid", "" + textBook.readTextChapterId);
            args.put("i_chapter_c", "" + textBook.latestChapterCount);
            Logging.d(TAG, "onClickTextCatalog args = " + args.toString());
            StatHelper.logEvent("FT06011", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * 滑动进度条
     */
    public static void reportSeekBarDrag(String path, IBook book, String jumpChapterId) {
        // Returns without logging for a null or non-Book book or a null path. jumpChapterId is
        // sent as given, next to the current readTextChapterId and latestChapterCount.
        if (book == null || !(book instanceof Book) || path == null) return;

        try {
            Book textBook = (Book) book;
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", path);
            putBookParams(args, book);
            args.put("i_txtchapterid", String.valueOf(textBook.readTextChapterId));
            args.put("i_chapter_c", String.valueOf(textBook.latestChapterCount));
            args.put("i_jump_chapter_id", jumpChapterId);

            Logging.d(TAG, "onDragReadSeekBar args = " + args.toString());
            StatHelper.logEvent("FT06012", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * d_from is "1" for night and "2" otherwise, and mode is sent unchanged. There is no
     * try/catch, so an exception from logEvent reaches the caller.
     */
    public static void reportNightMode(boolean isNight, int mode) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_night_mode", String.valueOf(mode));
        if (isNight) {
            args.put("d_from", "1");
        } else {
            args.put("d_from", "2");
        }
        logEvent("FT06025", args);

    }

    /**
     * 调整亮度
     */
    public static void reportBrightness(float brightness) {
        try {
            HashMap<String, String> args = new HashMap<>();
            // Concatenating the float gives its Java string form; for example, 0.5f is sent as
            // "0.5".
            args.put("d_bright_val", "" + brightness);
            StatHelper.logEvent("FT06014", args);
            Logging.d(TAG, "onAdjustBrightness args=" + args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 点击使用系统亮度
     */
    public static void reportSystemBrightnessClick() {
        try {
            HashMap<String, String> args = new HashMap<>();
            // An empty map is sent here rather than null.
            StatHelper.logEvent("FT06015", args);
            Logging.d(TAG, "onClickSystemBrightness args=" + args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 改变字号
     *
     * @param fontSize       fontSize
     * @param changeFontMode changeFontMode
     */
    public static void reportFontSizeChange(int fontSize, int changeFontMode) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_font_size", fontSize + "");
            // Both values are sent as the caller's raw ints.
            args.put("i_change_fontsize_mod", "" + changeFontMode);
            StatHelper.logEvent("FT06016", args);
            Logging.d(TAG, "onChangeFontSize args=" + args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 阅读器换字体
     *
     * @param fontName fontName
     * @param fontId   fontId
     */
    public static void reportFontChange(String fontName, String fontId) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_font_name", fontName);
            args.put("d_font_id", fontId);
            StatHelper.logEvent("FT06017", args);
            Logging.d(TAG, "onChangeFont args=" + args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 切换翻页效果
     *
     * @param flipMode flipMode
     */
    public static void reportFlipModeChange(int flipMode) {
        try {
            HashMap<String, String> args = new HashMap<>();
            // flipMode is sent as the raw setting value; turningTypeCode is not applied.
            args.put("d_turning_type", "" + flipMode);
            StatHelper.logEvent("FT06018", args);
            Logging.d(TAG, "onSwitchFlipMode args=" + args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 切换阅读背景
     *
     * @param themeName themeName
     */
    public static void reportBackgroundSwitch(String themeName) {
        try {
            String bgType = backgroundCode(themeName);
            HashMap<String, String> args = new HashMap<>();
            args.put("d_read_bg_type", bgType);
            StatHelper.logEvent("FT06019", args);
            Logging.d(TAG, "onSwitchReadBackground args=" + args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    //白 黄 绿 蓝 暗蓝
    private static String backgroundCode(String background) {
        // Unknown names fall back to "0", the same code as white. A null name makes the string
        // switch throw NullPointerException; both callers call this inside a try block, so the
        // whole event is dropped.
        String bgType = "0";
        switch (background) {
            case "white":
                bgType = "0";
                break;
            case "yellow":
                bgType = "1";
                break;
            case "green":
                bgType = "2";
                break;
            case "blue":
                bgType = "3";
                break;
            case "dark_blue":
                bgType = "4";
                break;
        }
        return bgType;
    }

    /**
     * 阅读器点击底部听
     *
     * @param bookPath bookPath
     * @param book     book
     */
    public static void reportListenButtonClick(String bookPath, IBook book, boolean isPlaying) {
        if (bookPath == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", bookPath);
            putBookParams(args, book);
            // The chapter id is taken from the book's saved progress, and i_is_listen mirrors the
            // caller's isPlaying flag.
            int lastReadChapter = book.getProgress().getLastReadChapterIndex();
            args.put("i_txtchapterid", String.valueOf(lastReadChapter));
            args.put("i_is_listen", isPlaying ? "1" : "0");
            Logging.d(TAG, "onClickReadBottomListenButton args = " + args.toString());
            StatHelper.logEvent("FT06020", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * 阅读器点击菜单中的听
     *
     * @param bookPath bookPath
     * @param book     book
     */
    public static void reportMenuListenClick(String bookPath, IBook book, int isPlay) {
        if (bookPath == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", bookPath);
            putBookParams(args, book);
            int lastReadChapter = book.getProgress().getLastReadChapterIndex();
            args.put("i_txtchapterid", String.valueOf(lastReadChapter));
            // isPlay is sent raw as i_play_action and reduced to "1" for any non-zero value in
            // i_is_listen; for example, 2 gives "2" and "1".
            args.put("i_play_action", "" + isPlay);
            args.put("i_is_listen", isPlay != 0 ? "1" : "0");
            Logging.d(TAG, "onClickMenuListenBtn args = " + args.toString());
            StatHelper.logEvent("FT06021", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


    /**
     * 阅读器点击主播按钮
     *
     * @param bookPath bookPath
     * @param book     book
     */
    public static void reportAnchorButtonClick(String bookPath, IBook book, boolean isNewAnchor) {
        if (bookPath == null) return;

        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", bookPath);
            putBookParams(args, book);
            int lastReadChapter = book.getProgress().getLastReadChapterIndex();
            args.put("i_txtchapterid", String.valueOf(lastReadChapter));
            args.put("i_is_listen", isNewAnchor ? "1" : "0");
            Logging.d(TAG, "onClickMenuAnchorBtn args = " + args.toString());
            StatHelper.logEvent("FT06022", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Sends a null map, and there is no try/catch around the call.
     */
    public static void reportNextChapterClick() {
        Logging.d(TAG, "onClickMenuNextChapter args = " + null);
        StatHelper.logEvent("FT06023", null);
    }

    public static void reportPreChapterClick() {
        Logging.d(TAG, "onClickMenuPreChapter args = " + null);
        StatHelper.logEvent("FT06024", null);
    }

    /**
     * 切换横竖屏
     */
    public static void reportOrientationChange(String orientation) {
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_orientation", orientation);
            Logging.d(TAG, "onClickMenuAnchorBtn args = " + args.toString());
            StatHelper.logEvent("FT06026", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportMoreClick(IBook book) {
        try {
            HashMap<String, String> args = new HashMap<>();
            // Only the source field is attached, through putSource.
            putSource(book, args);
            Logging.d(TAG, "onClickMenuMoreBtn args = " + args.toString());
            StatHelper.logEvent("FT06027", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportTextSearchClick(IBook book) {
        try {
            HashMap<String, String> args = new HashMap<>();
            putSource(book, args);
            Logging.d(TAG, "onClickMenuTextSearch args = " + args.toString());
            StatHelper.logEvent("FT06028", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportKeywordSearch(IBook book, String keyword) {
        try {
            HashMap<String, String> args = new HashMap<>();
            putSource(book, args);
            // The keyword is sent exactly as the caller passed it.
            args.put("i_keyword", keyword);
            Logging.d(TAG, "onClickTextSearch args = " + args.toString());
            StatHelper.logEvent("FT06029", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * A Book reports its own storageMedium value, a LocalBook "4" and a WebBook "5". Any other
     * type, or null, adds no i_source key.
     */
    private static void putSource(IBook book, HashMap<String, String> args) {
        if (book instanceof Book) {
            args.put("i_source", ((Book) book).storageMedium);
        } else if (book instanceof LocalBook) {
            args.put("i_source", "4");
        } else if (book instanceof WebBook) {
            args.put("i_source", "5");
        }
    }

    /**
     * 书籍来源埋点
     *
     * @param path 书籍id或路径
     */
    public static void reportBookSrc(String path, Book book, Bundle extras) {
        // Sends no event. It builds source info from a non-null extras and saves it through
        // BookSrcInfoManager, so a null extras stores nothing.
        if (extras != null) {
            BookSrcInfo bookSrcInfo = BookListenStatApi.getBookSrcInfo(extras, path, book);
            Logging.d(TAG, bookSrcInfo.toString());
            BookSrcInfoManager.getInstance().save(bookSrcInfo);
        }
    }

    /**
     * 阅读入口来源转换为统计编码，对应Bundle中key为"from"的值
     */
    private static String fromCode(String from) {
        // Each recognised value gets its own code; for example, "from_h5" gives "7". Any
        // unrecognised value returns "0", the same code reportReadOpen uses when the key is
        // missing.
        String code = "0";
        switch (from) {
            case "from_bookshelf":
                code = "1";
                break;
            case "from_book_detail":
                code = "2";
                break;
            case "from_book_detail_cover":
                code = "3";
                break;
            case "from_book_text_catalog":
                code = "4";
                break;
            case "from_listen_back":
                code = "5";
                break;
            case "from_listen_read_btn":
                code = "6";
                break;
            case "from_h5":
                code = "7";
                break;
            case "from_listen_recommend":
                code = "8";
                break;
        }
        return code;
    }
}
