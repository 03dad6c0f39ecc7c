/*
 * Builds and sends the read/listen begin, end and switch events, plus web-detail and chapter-open
 * events. Each report fills a string map. fillBookParams adds the page path, book fields, chapter
 * and paid-chapter flags chosen by book type, and source info resolved through BookListenStatApi.
 * fillPlayerParams adds anchor params when the app has a player. Durations arrive in milliseconds
 * and are sent as seconds by formatSeconds. Most reports pass exceptions to ExceptionHandler, but
 * the web-detail reports have no catch.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.os.Bundle;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.report.StatHelper;
import com.alnedex.hmreader.app.bean.BookSrcInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 看听开始结束log
 */
public class ReadListenStats extends StatHelper {

    public static void reportReadOrListenBegin(String pageName, IBook book, Bundle pageExtras, boolean read) {
        try {
            // A null page name or book sends nothing. i_read_beh is "0" for reading and "1" for
            // listening.
            if (pageName == null || book == null) {
                return;
            }
            String beh = null;
            if (read) {
                beh = "0";
            } else {
                beh = "1";
            }

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("i_read_beh", beh);

            fillBookParams(pageName, book, pageExtras, args);
            fillPlayerParams(args);

            Logging.d("ReadListenStatsAPI", "onReadOrListenBegin args = " + args);

            logEvent("FT16001", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportReadOrListenEnd(String pageName, IBook book, Bundle pageExtras, long timeLen, boolean read) {
        try {
            if (pageName == null || book == null) {
                return;
            }
            String beh = null;
            if (read) {
                beh = "0";
            } else {
                beh = "1";
            }

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("i_read_beh", beh);

            fillBookParams(pageName, book, pageExtras, args);
            fillPlayerParams(args);

            // i_time_len is the duration in seconds with at most one decimal. i_t_point is the
            // wall-clock millisecond time at which the end is reported.
            args.put("i_time_len", formatSeconds(timeLen));
            args.put("i_t_point", String.valueOf(System.currentTimeMillis()));
            Logging.d("ReadListenStatsAPI", "onReadOrListenEnd args = " + args);

            logEvent("FT16002", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportReadAndListenBegin(String pageName, IBook book, Bundle pageExtras) {
        try {
            if (pageName == null || book == null) {
                return;
            }

            HashMap<String, String> args = new HashMap<String, String>();
            fillBookParams(pageName, book, pageExtras, args);
            fillPlayerParams(args);

            Logging.d("ReadListenStatsAPI", "onReadAndListenBegin args = " + args);

            logEvent("FT16003", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportReadAndListenEnd(String pageName, IBook book, Bundle pageExtras, long timeLen) {
        try {
            // Only the page name is checked. A null book makes book.isFree() in fillBookParams
            // throw NullPointerException, which the catch hands to ExceptionHandler, so no event
            // is sent.
            if (pageName == null) {
                return;
            }

            HashMap<String, String> args = new HashMap<String, String>();
            fillBookParams(pageName, book, pageExtras, args);
            fillPlayerParams(args);

            args.put("i_time_len", formatSeconds(timeLen));

            Logging.d("ReadListenStatsAPI", "onReadAndListenEnd args = " + args);

            logEvent("FT16004", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * A blank page name returns before the try. Mode 1 gives i_read_beh "0" and any other mode
     * gives "2". Unlike the combined reports, no player params are added.
     */
    public static void reportReadBegin(String pageName, IBook book, int mode, Bundle pageExtras) {
        if (StringUtils.isBlank(pageName)) {
            return;
        }

        try {
            HashMap<String, String> args = new HashMap<String, String>();
            if (mode == 1) {
                args.put("i_read_beh", "0");
            } else {
                args.put("i_read_beh", "2");
            }
            fillBookParams(pageName, book, pageExtras, args);

            Logging.d("ReadListenStatsAPI", "onReadBegin args = " + args);

            logEvent("FT16005", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportReadEnd(String pageName, IBook book, Bundle pageExtras, long timeLen) {
        if (StringUtils.isBlank(pageName)) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();
            // Always "0", whatever mode the read began in.
            args.put("i_read_beh", "0");

            fillBookParams(pageName, book, pageExtras, args);
            args.put("i_time_len", formatSeconds(timeLen));
            args.put("i_t_point", String.valueOf(System.currentTimeMillis()));

            Logging.d("ReadListenStatsAPI", "onReadEnd args = " + args);

            logEvent("FT16006", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Has no try/catch, so an exception from logEvent reaches the caller. reportWebDetailClose
     * behaves the same way.
     */
    public static void reportWebDetailOpen(String pagePath, String webUrl) {
        if (StringUtils.isBlank(pagePath)) {
            return;
        }

        HashMap<String, String> args = new HashMap<>();
        args.put("d_path", pagePath);
        args.put("d_web_url", webUrl);

        logEvent("FT16007", args);
    }

    public static void reportWebDetailClose(String pagePath, String webUrl) {
        if (StringUtils.isBlank(pagePath)) {
            return;
        }

        HashMap<String, String> args = new HashMap<>();
        args.put("d_path", pagePath);
        args.put("d_web_url", webUrl);

        logEvent("FT16008", args);
    }

    public static void reportReadListenSwitch(final String pagePath, final IBook book, final Bundle pageExtras, final int switchMode) {
        // The map is built when the executor runs the task, so book progress and player state are
        // read then, not at call time. A blank path only stops the task itself.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isBlank(pagePath)) {
                    return;
                }

                try {
                    HashMap<String, String> args = new HashMap<String, String>();
                    // A switchMode other than 3 or 1 leaves i_rl_switch_beh out of the map
                    // entirely.
                    if (switchMode == 3) {
                        args.put("i_rl_switch_beh", "1");
                    } else if (switchMode == 1) {
                        args.put("i_rl_switch_beh", "0");
                    }
                    fillBookParams(pagePath, book, pageExtras, args);
                    fillPlayerParams(args);

                    com.alnedex.hmreader.app.biz.stat.StatHelper.logEvent("FT16009", args);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    public static void reportChapterOpen(String pagePath, IBook book) {
        if (StringUtils.isBlank(pagePath) || book == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();

            putBookParams(args, book);

            int lastReadChapterIndex = book.getProgress().getLastReadChapterIndex();
            args.put("i_txtchapterid", String.valueOf(lastReadChapterIndex));
            if (book instanceof Book) {
                Book cloudBook = (Book) book;
                // An unparsable startChargeChapter becomes -1, which means no paid chapters.
                // Example: last chapter index 12 with a start of "10" gives "1", and index 9 gives
                // "0".
                int startChargeChapter = NumberUtils.parseInt(cloudBook.startChargeChapter, -1);
                if (startChargeChapter != -1) {
                    args.put("i_ispaychapter", lastReadChapterIndex >= startChargeChapter ? "1" : "0");
                } else {
                    args.put("i_ispaychapter", "0");
                }
            }
            // A free book forces "0" after the type check. Books that are not a Book have no paid
            // flag unless they are free.
            if (book.isFree()) {
                args.put("i_ispaychapter", "0");
            }

            logEvent("FT16010", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Book adds chapter and paid flags, WebBook adds its progress URL, and LocalBook adds only the
     * chapter index. A null book fails at isFree.
     */
    private static void fillBookParams(String pageName, IBook book, Bundle pageExtras, HashMap<String, String> args) {
        args.put("d_path", pageName);
        putBookParams(args, book);

        if (book instanceof Book) {
            Book cloudBook = (Book) book;
            int lastReadChapterIndex = book.getProgress().getLastReadChapterIndex();
            args.put("i_txtchapterid", String.valueOf(lastReadChapterIndex));
            int startChargeChapter = NumberUtils.parseInt(cloudBook.startChargeChapter, -1);
            if (startChargeChapter != -1) {
                args.put("i_ispaychapter", lastReadChapterIndex >= startChargeChapter ? "1" : "0");
            } else {
                args.put("i_ispaychapter", "0");
            }
        } else if (book instanceof WebBook) {
            WebBook webBook = (WebBook) book;
            args.put("d_web_url", webBook.getProgress().getUrl());
        } else if (book instanceof LocalBook) {
            args.put("i_txtchapterid", String.valueOf(book.getProgress().getLastReadChapterIndex()));
        }

        // Runs after the type branch, so it overrides any "1" set above.
        if (book.isFree()) {
            args.put("i_ispaychapter", "0");
        }

        BookSrcInfo srcInfo = BookListenStatApi.resolveBookSrcInfo(pageExtras,pageName,book);
        putBookSrcParams(args,srcInfo);
    }

    /**
     * When HMApp has no player, no anchor keys are added.
     */
    private static void fillPlayerParams(HashMap<String, String> args) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            putAnchorParams(args, player);
        }
    }

    /**
     * Uses the "#.#" pattern with the default locale's symbols and half-even rounding. For
     * example, 12,345 ms becomes "12.3", 60,000 ms becomes "60", and 0 becomes "0".
     */
    private static String formatSeconds(long timeLen) {
        DecimalFormat format = new DecimalFormat("#.#");
        double seconds = timeLen / 1000.0;
        return format.format(seconds);
    }
}
