/*
 * Turns lifecycle, mode-switch and player callbacks from the read/listen screen into paired
 * begin/end statistics events. It keeps six sessions: pending read, read, listen, web read,
 * read-and-listen and read-or-listen. Each session is a book plus a start time, and a start time
 * of 0 means the session is closed. A begin only takes effect while its session is empty, and an
 * end only while both fields are set. An end reports the elapsed milliseconds where it reports
 * anything, then resets the session. Whether listenBook or readBook is set decides whether the
 * combined read-and-listen session or the read-or-listen session opens or closes. Only instance
 * creation is synchronized; every other field is read and written without locking.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.catalog.ui.AudioCatalogActivity_;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;

/**
 * 阅读阅听事件统计相关
 */
public class ReadListenPresenter {
    // 界面模式名称，下标即模式值：1 看书，2 WEB看书，3 听书
    public static final String[] modeNames = new String[]{"\u65e0", "\u770b\u4e66\u754c\u9762", "WEB\u770b\u4e66\u754c\u9762", "\u542c\u4e66\u754c\u9762"};

    // 不重复做阅读计时的activity
    private static final String[] excludedActivityNames = new String[]{
            BuyActivity.class.getName(),
            TextCatalogAndBookmarkActivity_.class.getName(),
            AudioCatalogActivity_.class.getName(),
            RightDeclareActivity.class.getName()
    };

    /**
     * Created lazily by getInstance and kept for the life of the process, so session state
     * survives across activity instances.
     */
    private static ReadListenPresenter instance;
    /**
     * 看书/听书Activity onResume后，潜在的阅读开始事件参数，尚未真正触发事件
     */
    private IBook pendingReadBook;
    /**
     * Paired with pendingReadBook. A value of 0 makes endPendingRead do nothing; the other
     * start-time fields follow the same rule.
     */
    private long pendingReadStartTime;
    /**
     * 阅读开始事件参数
     */
    private IBook readBook;
    private long readStartTime;
    /**
     * 听书-开始播放开始听书事件参数
     */
    private IBook listenBook;
    private long listenStartTime;
    /**
     * 阅读Web开始事件参数
     */
    private IBook webReadBook;
    private long webReadStartTime;
    /**
     * 阅听事件参数
     */
    private IBook readAndListenBook;
    /**
     * Opened only while both a read session and a listen session are running.
     */
    private long readAndListenStartTime;
    /**
     * 看听事件参数
     */
    private IBook readListenBook;
    /**
     * Opened when exactly one of reading or listening starts while the other session is absent.
     */
    private long readListenStartTime;

    // 虚拟真人二合一结果
    private VirtualResult virtualResult;
    // 当前页面路径及页面参数
    private String pageName;
    /**
     * Every lifecycle callback overwrites pageName and pageExtras before opening or closing
     * sessions, so each report carries the page of the latest callback.
     */
    private Bundle pageExtras;
    // onPause时跳转的Intent
    private Intent lastIntent = null;
    // 为true时停止播放不触发停止事件
    private boolean skipStopEvent = false;

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private ReadListenPresenter() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public final static ReadListenPresenter getInstance() {
        if (instance == null) {
            synchronized (ReadListenPresenter.class) {
                if (instance == null) {
                    instance = new ReadListenPresenter();
                }
            }
        }
        return instance;
    }

    public void onActivityCreate(BookReadListenActivity activity, String pageName, IBook readingBook, boolean autoPlay, Bundle pageExtras) {
        Logging.d("ReadListenStatsPresenter", "\u8fdb\u5165\u4e86\u770b\u4e66/\u542c\u4e66\u754c\u9762: onCreate");
        this.pageName = pageName;
        this.pageExtras = pageExtras;

        // Without autoPlay, no session opens here; onActivityResume opens them later.
        if (autoPlay) {
            this.beginRead(readingBook, 1);
            if (listenBook == null) {
                this.beginReadOrListen(readingBook, true, "activityOnCreate");
            } else {
                this.beginReadAndListen(readingBook);
            }
        }
    }

    public void onActivityNewIntent(BookReadListenActivity activity, IBook newBook, boolean autoPlay, String pageName, Bundle pageExtras) {
        Logging.d("ReadListenStatsPresenter", "\u8fdb\u5165\u4e86\u770b\u4e66/\u542c\u4e66\u754c\u9762: onNewIntent");
        this.pageName = pageName;
        this.pageExtras = pageExtras;
        // The old book's read, pending and web sessions are closed first. The begin methods ignore
        // calls while a session is occupied, so without this they would keep timing the previous
        // book.
        if (this.readBook != null) {
            this.endRead();
        }
        if (this.pendingReadBook != null) {
            this.endPendingRead();
        }
        if (this.webReadBook != null) {
            this.endWebRead();
        }
        if (autoPlay) {
            this.beginRead(newBook, calcReadType());
            if (listenBook == null) {
                this.beginReadOrListen(newBook, true, "activityOnNewIntent");
            } else {
                this.beginReadAndListen(newBook);
            }
        }
        // Clears the pause intent, so a later onResume does not treat an older exit as a return
        // from an excluded screen.
        lastIntent = null;
    }

    /**
     * Returns 2 while a web read session is open and 1 otherwise. reportReadBegin maps 1 to
     * i_read_beh "0" and any other value to "2".
     */
    private int calcReadType() {
        return webReadBook != null ? 2 : 1;
    }

    public void onActivityResume(BookReadListenActivity activity, IBook readingBook, int bookMode, String pageName, Bundle pageExtras) {
        Logging.d("ReadListenStatsPresenter", "\u8fdb\u5165\u4e86\u770b\u4e66/\u542c\u4e66\u754c\u9762: onResume");
        this.pageName = pageName;
        this.pageExtras = pageExtras;
        // 从排除列表中的界面返回时，不重新开始计时
        String lastActivity = getComponentClassName(lastIntent);
        if (StringUtils.isNotBlank(lastActivity) && StringUtils.isIn(lastActivity, excludedActivityNames)) {
            return;
        }

        // Mode values index modeNames: 1 is text reading and 2 is web reading. Web mode opens only
        // the web read and read sessions, with no combined session.
        if (bookMode == 1) {
            this.beginPendingRead(readingBook);
            this.beginRead(readingBook, 1);
            if (listenBook == null) {
                this.beginReadOrListen(readingBook, true, "activityOnResume");
            } else {
                this.beginReadAndListen(readingBook);
            }
        } else if (bookMode == 2) {
            this.beginWebRead(readingBook);
            this.beginRead(readingBook, 2);
        }
    }

    public void onActivityDestroy(BookReadListenActivity activity, int bookMode, String pageName) {
        Logging.d("ReadListenStatsPresenter", "\u79bb\u5f00\u4e86\u770b\u4e66/\u542c\u4e66\u754c\u9762: onDestroy");
        this.pageName = pageName;
        // The combined session is closed in every mode. The listen session itself is not ended
        // here.
        if (listenBook != null) {
            this.endReadAndListen();
        } else {
            this.endReadOrListen(true);
        }
        if (bookMode == 1) {
            this.endPendingRead();
            this.endRead();
        }
    }

    /**
     * Returns null for a null intent or for an intent without an explicit component, such as a
     * plain home-screen exit.
     */
    public static String getComponentClassName(Intent launchIntent) {
        if (launchIntent != null) {
            ComponentName component = launchIntent.getComponent();
            if (component != null) {
                return component.getClassName();
            }
        }

        return null;
    }

    public void onActivityPause(BookReadListenActivity activity, Intent launchIntent, int bookMode, String pageName, Bundle pageExtras) {
        // Stored before the exclusion check, so the next onResume can see where this pause went
        // even when nothing is ended here.
        this.lastIntent = launchIntent;
        this.pageName = pageName;
        this.pageExtras = pageExtras;

        String launchActivity = getComponentClassName(launchIntent);
        Logging.d("ReadListenStatsPresenter", "\u79bb\u5f00\u4e86\u770b\u4e66/\u542c\u4e66\u754c\u9762: onPause: " + launchActivity);

        if (launchIntent == null && StringUtils.isBlank(launchActivity)) {
            Logging.d("ReadListenStatsPresenter", "\u79bb\u5f00\u4e86\u770b\u4e66/\u542c\u4e66\u754c\u9762: onPause: \u672c\u6b21\u79bb\u5f00\u6000\u7591\u662f\u53bb\u4e86\u684c\u9762");
        }
        // Leaving for an excluded screen keeps all sessions running. They are closed by a later
        // pause or destroy instead.
        if (StringUtils.isNotBlank(launchActivity) && StringUtils.isIn(launchActivity, excludedActivityNames)) {
            return;
        }

        // Only modes 1 and 2 close sessions here. For any other mode value, the sessions stay
        // open.
        if (bookMode == 1) {
            this.endPendingRead();
            this.endRead();
            if (listenBook == null) {
                this.endReadOrListen(true);
            } else {
                this.endReadAndListen();
            }
        } else if (bookMode == 2) {
            this.endWebRead();
            this.endRead();
        }
    }

    public void onModeChanged(final int fromMode, final int toMode, IBook book, String pageName, Bundle pageExtras) {
        this.pageExtras = pageExtras;
        this.pageName = pageName;
        // Both modes index modeNames, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException before any state changes.
        String toMName = modeNames[toMode];
        String fromMName = modeNames[fromMode];
        // Example trace: fromMode 3 and toMode 1 send the switch event, where
        // reportReadListenSwitch turns mode 1 into i_rl_switch_beh "0". The pending read then
        // ends, followed by the read and read-and-listen sessions.
        if (fromMode == 1) {
            this.beginPendingRead(book);
            if (toMode == 2) {
                this.endWebRead();
            } else if (toMode == 3) {
                // For toMode 3 the switch is reported before beginRead, so the switch event comes
                // before any read-begin event.
                ReadListenStats.reportReadListenSwitch(this.pageName, book, this.pageExtras, toMode);
                this.beginRead(book, 1);
                if (listenBook != null) {
                    this.beginReadAndListen(book);
                }
            }
        } else if (fromMode == 2) {
            this.beginWebRead(book);
            if (toMode == 1) {
                this.endPendingRead();
            }
        } else if (fromMode == 3) {
            if (toMode == 1) {
                ReadListenStats.reportReadListenSwitch(this.pageName, book, this.pageExtras, toMode);
                this.endPendingRead();
            } else if (toMode == 2) {
                this.endWebRead();
            }
            this.endRead();
            this.endReadAndListen();
        }
    }

    /**
     * The listen session opens first. Then readBook picks the combined session, or read-or-listen
     * with isRead false when no read session is open.
     */
    public void onPlayerStart(IBook playBook) {
        this.beginListen(playBook);
        if (readBook == null) { // 看书开始事件已终止的场合
            this.beginReadOrListen(playBook, false, "onPlayerStart");
        } else { // 看书开始事件未终止的场合
            this.beginReadAndListen(playBook);
        }
    }

    /**
     * Mirrors onPlayerStart: the listen session ends, then whichever combined session matches
     * readBook.
     */
    public void onPlayerPause() {
        this.endListen();
        if (readBook == null) {
            this.endReadOrListen(false);
        } else {
            this.endReadAndListen();
        }
    }

    public void onPlayerResume(IBook playBook) {
        this.beginListen(playBook);
        if (readBook == null) { // 看书开始事件已终止的场合
            this.beginReadOrListen(playBook, false, "onPlayerResume");
        } else { // 看书开始事件未终止的场合
            this.beginReadAndListen(playBook);
        }
    }

    /**
     * endListen reports onStopPlaying and clears the listen session. skipStopEvent is never set
     * here, so the combined end always runs.
     */
    public void onPlayerStop() {
        this.endListen();
        if (!skipStopEvent) {
            if (readBook == null) { // 看书开始事件已终止的场合
                this.endReadOrListen(false);
            } else { // 看书开始事件未终止的场合
                this.endReadAndListen();
            }
        }
    }

    /**
     * When a player exists, the listen session restarts with the new anchor params, so a fresh
     * onEnterBookPlayPage is reported for them.
     */
    public void onVirtualResult(IBook anchorParams, boolean hasPlayer, VirtualResult oldResult, VirtualResult newResult) {
        this.virtualResult = newResult;
        if (hasPlayer && anchorParams != null) {
            endListen();
            beginListen(anchorParams);
        }
    }

    /**
     * A second begin keeps the earlier start time. No statistic is sent for pending reads in
     * either direction.
     */
    private void beginPendingRead(IBook readingBook) {
        if (this.pendingReadBook != null) {
            if (IflyHelper.isDebug()) {
            }
        } else {
            this.pendingReadBook = readingBook;
            this.pendingReadStartTime = now();
        }
    }

    private void endPendingRead() {
        if (this.pendingReadBook != null && this.pendingReadStartTime != 0) {
            pendingReadBook = null;
            pendingReadStartTime = 0;
        }
    }

    /**
     * A begin while a web read is already open only logs an error and keeps the original book and
     * start time.
     */
    private void beginWebRead(IBook readingBook) {
        if (this.webReadBook != null) {
            if (IflyHelper.isDebug()) {
            }
            Logging.e("ReadListenStatsPresenter-EVENT", "WEBRead\u4e8b\u4ef6\u7edf\u8ba1\u9519\u8bef");
        } else {
            Logging.d("ReadListenStatsPresenter-EVENT", "WEBRead\u4e8b\u4ef6\u5f00\u59cb ---------->");
            this.webReadBook = readingBook;
            this.webReadStartTime = now();
        }
    }

    /**
     * Clears the web read session after logging. No statistic is sent from this method.
     */
    private void endWebRead() {
        if (this.webReadBook != null && this.webReadStartTime != 0) {
            Logging.d("ReadListenStatsPresenter-EVENT", "WEBRead\u4e8b\u4ef6\u7ed3\u675f <----------");
            long webReadTimeLen = now() - this.webReadStartTime;
            this.webReadBook = null;
            this.webReadStartTime = 0;
        }
    }

    /**
     * The report is sent before the session fields are set, using the current pageName and
     * pageExtras.
     */
    private void beginRead(IBook readingBook, int bookMode) {
        if (this.readBook == null) { // 看书开始事件已终止的场合
            Logging.d("ReadListenStatsPresenter-EVENT", "Read\u4e8b\u4ef6\u5f00\u59cb ---------->");
            ReadListenStats.reportReadBegin(this.pageName, readingBook, bookMode, this.pageExtras);
            this.readBook = readingBook;
            this.readStartTime = now();
        }
    }

    private void endRead() {
        // Example: a start of 1,000,000 and a now() of 1,012,345 give 12,345 ms. ReadListenStats
        // sends that as "12.3" seconds.
        if (this.readBook != null && this.readStartTime != 0) {
            long readTimeLen = now() - this.readStartTime;
            ReadListenStats.reportReadEnd(this.pageName, this.readBook, this.pageExtras, readTimeLen);
            this.readBook = null;
            this.readStartTime = 0;
        }
    }

    /**
     * A second begin while listening only logs an error, so onEnterBookPlayPage is reported at
     * most once per open session.
     */
    private void beginListen(IBook anchorParams) {
        if (this.listenBook != null) {
            if (IflyHelper.isDebug()) {
            }
            Logging.e("ReadListenStatsPresenter-EVENT", "LISTEN\u4e8b\u4ef6\u7edf\u8ba1\u9519\u8bef");
        } else {
            Logging.d("ReadListenStatsPresenter-EVENT", "Listen\u4e8b\u4ef6\u5f00\u59cb ---------->");
            BookListenStatApi.onEnterBookPlayPage(pageName, anchorParams, this.pageExtras);
            this.listenBook = anchorParams;
            this.listenStartTime = now();
        }
    }

    /**
     * onStopPlaying receives only the page name, not the book or a duration.
     */
    private void endListen() {
        if (this.listenBook != null && this.listenStartTime != 0) {
            Logging.d("ReadListenStatsPresenter-EVENT", "Listen\u4e8b\u4ef6\u7ed3\u675f <----------");
            BookListenStatApi.onStopPlaying(pageName);
            this.listenBook = null;
            this.listenStartTime = 0;
        }
    }

    private void beginReadOrListen(IBook readingBook, boolean isRead, String methodName) {
        if (this.readListenBook == null) {
            Logging.d("ReadListenStatsPresenter-EVENT", "(READ OR LISTEN)\u4e8b\u4ef6\u5f00\u59cb ---------->");
            this.readListenBook = readingBook;
            this.readListenStartTime = now();
            // Here the session is stored before reporting, the reverse of beginRead. The report
            // still uses the book passed in.
            ReadListenStats.reportReadOrListenBegin(this.pageName, readingBook, this.pageExtras, isRead);
        }
    }

    /**
     * isRead comes from the caller at end time and may differ from the value used at begin.
     */
    private void endReadOrListen(boolean isRead) {
        if (this.readListenBook != null && this.readListenStartTime != 0) {
            Logging.d("ReadListenStatsPresenter-EVENT", "(READ OR LISTEN)\u4e8b\u4ef6\u7ed3\u675f <----------");
            long readTimeLen = now() - this.readListenStartTime;
            ReadListenStats.reportReadOrListenEnd(this.pageName, this.readListenBook, this.pageExtras, readTimeLen, isRead);
            this.readListenBook = null;
            this.readListenStartTime = 0;
        }
    }

    private void beginReadAndListen(IBook readingBook) {
        if (this.readAndListenBook == null) {
            Logging.d("ReadListenStatsPresenter-EVENT", "(READ AND LISTEN)\u4e8b\u4ef6\u5f00\u59cb ---------->");
            ReadListenStats.reportReadAndListenBegin(this.pageName, readingBook, this.pageExtras);
            this.readAndListenBook = readingBook;
            this.readAndListenStartTime = now();
        }
    }

    private void endReadAndListen() {
        if (this.readAndListenBook != null && this.readAndListenStartTime != 0) {
            long readTimeLen = now() - this.readAndListenStartTime;
            ReadListenStats.reportReadAndListenEnd(this.pageName, this.readAndListenBook, this.pageExtras, readTimeLen);
            this.readAndListenBook = null;
            this.readAndListenStartTime = 0;
        }
    }

    /**
     * Wall-clock milliseconds. Every start time and duration in this class comes from here.
     */
    private long now() {
        return System.currentTimeMillis();
    }

}
