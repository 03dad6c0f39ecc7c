/*
 * Keeps one snapshot per user and book of the book's price fields and the user's VIP state. Each
 * snapshot is stored as Gson JSON in a private SharedPreferences file under a key built from the
 * two ids. Both save methods build the snapshot from a Book plus either a text chapter or an EPUB
 * charge info, then hand it to putSnapshot. putSnapshot writes only when the key holds no value
 * yet, so the first snapshot stays until removeSnapshot deletes it. getSnapshot and its Observable
 * wrapper read the snapshot back.
 */
package com.alnedex.hmreader.app.biz.user.pay.order;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.bean.UserBookInfoSnapshot;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Description: 用户数据和书籍数据的快照管理，快照保存在{@link SharedPreferences}中
 */

public class UserBookInfoSnapshotManager {
    /**
     * Created lazily by getPreferences; the file name is the app's package name followed by a
     * fixed suffix.
     */
    private static SharedPreferences preferences = null;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (UserBookInfoSnapshotManager.class) {
                if (preferences == null) {
                    String prefName = IflyHelper.getPackageName() + ".module.biz.book.book_user_snapshot";
                    preferences = HMApp.getApp().getSharedPreferences(prefName, Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }

    /**
     * A snapshot counts as valid only when both ids are non-blank, because together they form the
     * storage key.
     */
    private static boolean isSnapshotValid(UserBookInfoSnapshot snapshot) {
        return snapshot == null ? false : hasBookAndUserIds(snapshot.bookId, snapshot.userId);
    }

    private static boolean hasBookAndUserIds(String bookId, String userId) {
        return !StringUtils.isBlank(bookId) && !StringUtils.isBlank(userId);
    }

    private static String getSnapshotKey(UserBookInfoSnapshot snapshot) {
        return buildSnapshotKey(snapshot.bookId, snapshot.userId);
    }

    /**
     * Example: user "u1" and book "b9" give the key "snap.u1:b9".
     */
    private static String buildSnapshotKey(String bookId, String userId) {
        return "snap." + userId + ":" + bookId;
    }

    /**
     * Copies price, promotion price, promotion end time and charge mode from the book, and the VIP
     * book type from the chapter. vipUserType is 1 only when the user module returns a VIP status
     * whose isVip is true, otherwise 0. Nothing is stored when either id is blank.
     */
    public static void saveChapterSnapshot(Book book, TextChapter textChapter) {
        UserBookInfoSnapshot snapshot = new UserBookInfoSnapshot();
        snapshot.bookId = book.getBookId();
        snapshot.bookPrice = book.getPrice();
        snapshot.bookPromotionPrice = book.promotionPrice;
        snapshot.bookPromotionEndTime = book.endTime;
        snapshot.bookChargeMode = book.chargeMode;
        snapshot.vipBookType = textChapter.vipBookType;
        IUserModule userModule = ModuleRegistry.getUserModule();
        String userId = userModule.getUserId();
        VipStatus vipStatus = userModule.getVipStatus();
        int vipUserType = 0;
        if (vipStatus != null && vipStatus.isVip()) {
            vipUserType = 1;
        }
        snapshot.userId = userId;
        snapshot.vipUserType = vipUserType;
        putSnapshot(snapshot);
    }

    /**
     * Same as saveChapterSnapshot, except that the VIP book type comes from the book inside the
     * EPUB charge info.
     */
    public static void saveEpubSnapshot(Book book, EpubChargeInfo epubChargeInfo) {
        Logging.d(UserBookInfoSnapshotManager.class.getSimpleName(), "正在维护(ePub)书籍快照：" + book.getBookId() + " - " + book.getName());
        UserBookInfoSnapshot snapshot = new UserBookInfoSnapshot();
        snapshot.bookId = book.getBookId();
        snapshot.bookPrice = book.getPrice();
        snapshot.bookPromotionPrice = book.promotionPrice;
        snapshot.bookPromotionEndTime = book.endTime;
        snapshot.bookChargeMode = book.chargeMode;
        snapshot.vipBookType = epubChargeInfo.book.vipBookType;
        IUserModule userModule = ModuleRegistry.getUserModule();
        String userId = userModule.getUserId();
        VipStatus vipStatus = userModule.getVipStatus();
        int vipUserType = 0;
        if (vipStatus != null && vipStatus.isVip()) {
            vipUserType = 1;
        }
        snapshot.userId = userId;
        snapshot.vipUserType = vipUserType;
        putSnapshot(snapshot);
    }

    /**
     * Insert-only. Holding the class lock across the read and the write keeps two concurrent saves
     * from both seeing an empty key. An existing non-blank value is left unchanged even if prices
     * have changed since. Errors thrown while serializing or queuing the write go to
     * ExceptionHandler.
     */
    private static void putSnapshot(UserBookInfoSnapshot snapshot) {
        if (!isSnapshotValid(snapshot)) {
            return;
        }
        String key = getSnapshotKey(snapshot);
        SharedPreferences preferences = getPreferences();
        synchronized (UserBookInfoSnapshotManager.class) {
            String json = preferences.getString(key, null);
            if (StringUtils.isNotBlank(json)) {
                Logging.w(UserBookInfoSnapshotManager.class.getSimpleName(), "数据不为空，所以无需插入");
            } else {
                try {
                    json = new Gson().toJson(snapshot);
                    // apply queues the write to disk without waiting for it.
                    preferences.edit().putString(key, json).apply();
                    Logging.d(UserBookInfoSnapshotManager.class.getSimpleName(), "插入书籍和用户快照，key=" + key);
                } catch (Throwable ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        }
    }

    /**
     * Deletes the entry for the snapshot's ids so that a later save can insert a fresh snapshot;
     * the snapshot's other fields are not used.
     */
    public static void removeSnapshot(final UserBookInfoSnapshot snapshot) {
        if (!isSnapshotValid(snapshot)) {
            return;
        }
        String key = getSnapshotKey(snapshot);
        SharedPreferences preferences = getPreferences();
        preferences.edit().remove(key).apply();
        Logging.d(UserBookInfoSnapshotManager.class.getSimpleName(), "删除书籍和用户快照，key=" + key);
    }

    /**
     * Returns null for blank ids, a missing or blank entry, or JSON that Gson cannot parse; a
     * parse error is passed to ExceptionHandler. For a loaded snapshot, the debug log lists its
     * VIP and promotion flags.
     */
    public static UserBookInfoSnapshot getSnapshot(String bookId, String userId) {
        UserBookInfoSnapshot snapshot = null;
        if (!hasBookAndUserIds(bookId, userId)) {
            return null;
        }
        String key = buildSnapshotKey(bookId, userId);
        String json = getPreferences().getString(key, null);
        if (!StringUtils.isBlank(json)) {
            try {
                snapshot = new Gson().fromJson(json, UserBookInfoSnapshot.class);
            } catch (Throwable ex) {
                ExceptionHandler.handle(ex);
                snapshot = null;
            }
            StringBuilder res = new StringBuilder();
            res.append("加载快照信息结果：key = ").append(key).append(": \n");
            if (snapshot == null) {
                res.append("null");
            } else {
                res.append("uservip=").append(snapshot.isVipUser()).append("\n");
                res.append("bookvipfree=").append(snapshot.isBookVipFree()).append("\n");
                res.append("bookvipdiscount=").append(snapshot.isBookVipDiscount()).append("\n");
                res.append("book促销免费=").append(snapshot.isBookFreePromotion());
            }
            Logging.d(UserBookInfoSnapshotManager.class.getSimpleName(), res.toString());
        }
        return snapshot;
    }

    /**
     * Wraps getSnapshot in DTO.success even when the result is null. No scheduler is set here, so
     * the read runs on the thread that subscribes.
     */
    public static Observable<DTO<UserBookInfoSnapshot>> getSnapshotRx(final String bookId, final String userId) {
        return Observable.create(new ObservableOnSubscribe<DTO<UserBookInfoSnapshot>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<UserBookInfoSnapshot>> e) throws Exception {
                RxUtils.onNextAndComplete(e, DTO.success(getSnapshot(bookId, userId)));
            }
        });
    }
}
