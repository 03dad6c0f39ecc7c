/*
 * Caches, per book and per signed-in user, whether an ebook has been ordered and its latest charge
 * info, in a private SharedPreferences file opened lazily on first use. Keys embed the current
 * user id, so each user reads and writes a separate set of entries. getBuyStatus maps the stored
 * int to a three-valued result, setBuyStatus writes it (skipping free books), and saveChargeInfo
 * stores the charge info as JSON next to the day it was saved.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;

/**
 * 书籍订购状态缓存存储
 */
public class BookBuyStatusStore {

    /**
     * Null until the first getBuyStatusPrefs call, so read it only through that method.
     */
    private static SharedPreferences buyStatusPrefs = null;

    private static SharedPreferences getBuyStatusPrefs() {
        if (buyStatusPrefs == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // opening the file; the lock is the BuyStatusPrefsHolder class object.
            synchronized (BuyStatusPrefsHolder.class) {
                if (buyStatusPrefs == null) {
                    buyStatusPrefs = HMApp.getApp().getSharedPreferences("book.buy.status", Context.MODE_PRIVATE);
                }
            }
        }
        return buyStatusPrefs;
    }


    private static final String buildOrderKey(String bookId) {
        // The user id is read on every call, so for user "u1" and book "b9" the key is
        // epub.book.order.b9.for.user.u1.
        return "epub.book.order." + bookId + ".for.user." + ModuleRegistry.getUserModule().getUserId();
    }

    private static final String buildOrderTimeKey(String bookId) {
        // saveChargeInfo also derives the charge key from this one by appending ".charge".
        return "epub.book.order.time." + bookId + ".for.user." + ModuleRegistry.getUserModule().getUserId();
    }

    /**
     * 获取订购状态
     */
    public static final Boolean3 getBuyStatus(Book book) {
        Boolean3 buyStatus;
        // A null book or a blank id gives UNDEFINED without touching storage.
        if ((book == null) || (StringUtils.isBlank(book.getBookId()))) {
            buyStatus = Boolean3.UNDEFINED;
            return buyStatus;
        }
        String buyStatusKey = buildOrderKey(book.getBookId());
        // The -1 default means nothing was stored, which maps to UNDEFINED, as does any stored
        // value other than 0 or 1, for example 2.
        int orderStatus = getBuyStatusPrefs().getInt(buyStatusKey, -1);

        if (orderStatus == 0) {
            buyStatus = Boolean3.FALSE;
        } else if (orderStatus == 1) {
            buyStatus = Boolean3.TRUE;
        } else {
            buyStatus = Boolean3.UNDEFINED;
        }
        return buyStatus;
    }

    /**
     * 设置订购状态
     *
     * @param status 0：未订购，1：已订购
     */
    public static final void setBuyStatus(Book book, final int status) {
        // Free books and books without an id are never written, so their status stays whatever was
        // stored before, or UNDEFINED if nothing was.
        if ((book == null) || (StringUtils.isBlank(book.getBookId())) || book.isFree()) {
            return;
        }
        final String key = buildOrderKey(book.getBookId());
        // The class lock keeps the read in the check and the write together with respect to other
        // setBuyStatus calls.
        synchronized (BookBuyStatusStore.class) {
            // Only rewriting 1 over an existing TRUE is skipped; any other write, including 0 over
            // an ordered book, goes through.
            if (!((getBuyStatus(book) == Boolean3.TRUE) && (status == 1))) {
                getBuyStatusPrefs().edit().putInt(key, status).apply();
            }
        }
    }

    /**
     * 保存计费信息
     */
    public static final void saveChargeInfo(Book book, EpubChargeInfo chargeInfo) {
        if ((book == null) || (StringUtils.isBlank(book.getBookId())) || (chargeInfo == null)) {
            return;
        }

        // Any failure in serialization, key building or the write is swallowed, leaving earlier
        // values in place.
        try {
            String chargeInfoStr = new Gson().toJson(chargeInfo);
            String timeKey = buildOrderTimeKey(book.getBookId());
            String currentTimeStr = DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd");
            // Nothing is written unless both the yyyy-MM-dd day stamp and the JSON are non-blank.
            if (StringUtils.isBlank(currentTimeStr) || StringUtils.isBlank(chargeInfoStr)) {
                return;
            }
            // Both strings go through one editor, so they are applied together.
            getBuyStatusPrefs().edit().putString(timeKey, currentTimeStr)
                    .putString(timeKey + ".charge", chargeInfoStr)
                    .apply();
        } catch (Throwable t) {
        }
    }

}
