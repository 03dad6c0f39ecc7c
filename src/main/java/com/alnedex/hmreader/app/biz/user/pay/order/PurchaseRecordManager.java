/*
 * Keeps per-chapter purchase records in the local database through the generated DAO, matched by
 * book, chapter and the user id from the user module. A lazily created singleton takes the DAO
 * from the shared session, and getInstance builds a new one while that DAO is still missing, so an
 * early call made before a session exists can recover on a later call. Saving first looks up an
 * existing row for the same book and chapter and reuses its id, so the row is updated rather than
 * duplicated. Counting purchased chapters bypasses the DAO and runs raw SQL on its own database
 * helper. Save, query, update and delete calls log how long they took.
 */
package com.alnedex.hmreader.app.biz.user.pay.order;

import android.database.Cursor;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfoDao;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.db.DaoRegistry;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.db.DbOpenHelper;

import java.util.List;

/**
 * 购买记录
 */
@Deprecated
public class PurchaseRecordManager {

    /**
     * Replaced by getInstance whenever its DAO is null.
     */
    private static PurchaseRecordManager instance;

    /**
     * Null when DaoManager had no session at construction; every DAO method checks it and then
     * silently does nothing.
     */
    private PurchaseRecordInfoDao purchaseRecordDao;

    public final String tag = getClass().getSimpleName();

    private PurchaseRecordManager() {
        DaoSession daoSession = DaoManager.getSession();
        if (daoSession != null) {
            purchaseRecordDao = daoSession.getPurchaseRecordInfoDao();
        }
    }

    public static PurchaseRecordManager getInstance() {
        // A null DAO means the session was missing last time, so a new instance retries
        // DaoManager.getSession instead of returning the unusable one.
        if (instance == null || instance.purchaseRecordDao == null) {
            instance = new PurchaseRecordManager();
        }
        return instance;
    }

    /**
     * 保存购买记录
     */
    public void savePurchaseRecord(PurchaseRecordInfo purchaseRecord) {
        long start = System.currentTimeMillis();
        if (purchaseRecordDao != null && purchaseRecord != null) {
            //如果已经有购买记录，修改状态
            PurchaseRecordInfo existRecord = queryPurchaseRecord(purchaseRecord.getBookId(), purchaseRecord.getChapterId());
            if (null != existRecord) {
                // Copying the existing row's id makes update overwrite that row; without it the
                // record would have no key to update by.
                purchaseRecord.setId(existRecord.getId());
                updatePurchaseRecord(purchaseRecord);
            } else {
                purchaseRecordDao.insert(purchaseRecord);
            }
        }
        long end = System.currentTimeMillis();
        Logging.d(tag, "do insert cost : " + (end - start) + " ms ");

    }

    public void saveAll(final List<PurchaseRecordInfo> list) {
        long start = System.currentTimeMillis();
        try {
            if (purchaseRecordDao != null) {
                // saveInTx writes the whole list in one transaction; any exception goes to
                // ExceptionHandler and is not rethrown to the caller.
                purchaseRecordDao.saveInTx(list);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        long end = System.currentTimeMillis();
        Logging.d(tag, "do saveEx cost : " + (end - start) + " ms ");
    }

    /**
     * 计算已购章节
     */
    public long countPurchasedChapters(User user, Book book, int preloadStart) {
        if (user == null) throw new IllegalArgumentException("user can not be null");
        if (book == null) throw new IllegalArgumentException("book can not be null");
        long result = 0;

        // Only books whose chargeMode is "1" are counted; any other book returns 0 without opening
        // the database.
        if (!"1".equals(book.chargeMode)) return result;
        Cursor c = null;
        try {
            String sql = "SELECT COUNT(*) FROM PURCHASE_RECORD_INFO T " +
                    " WHERE T.USER_ID=? AND T.BOOK_ID=? AND CAST(T.CHAPTER_ID AS INT)>=?";
            String[] args = new String[]{user.userId, book.bookId, String.valueOf(preloadStart)};
            // Opens "reader.db" through a fresh DbOpenHelper on every call rather than using the
            // shared DAO.
            DbOpenHelper openHelper = new DbOpenHelper(HMApp.getApp(), "reader.db", DaoRegistry.daoClasses, null);
            c = openHelper.getWritableDatabase().rawQuery(sql, args);
            // COUNT(*) yields one row, so result is that count, or stays 0 if the cursor is null
            // or empty.
            if (null != c && c.moveToFirst())
                result += c.getLong(0);
        } catch (Exception e) {
            // 查询失败时返回已得结果
            return result;
        } finally {
            // Runs on both the normal path and the early return in the catch, so the cursor is
            // closed either way.
            FileUtils.closeCursor(c);
        }
        return result;
    }

    /**
     * 查询书籍章节购买记录
     */
    public PurchaseRecordInfo queryPurchaseRecord(String bookId, String chapterId) {
        PurchaseRecordInfo purchaseRecord = null;
        long start = System.currentTimeMillis();
        if (purchaseRecordDao != null) {
            List<PurchaseRecordInfo> recordList = purchaseRecordDao.queryBuilder()
                    .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId),
                            PurchaseRecordInfoDao.Properties.ChapterId.eq(chapterId),
                            PurchaseRecordInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
            // If several rows match, only the first is returned; null means no match or no DAO.
            if (recordList != null && recordList.size() > 0) {
                purchaseRecord = recordList.get(0);
            }
        }
        long end = System.currentTimeMillis();
        Logging.d(tag, "do query cost : " + (end - start) + " ms ");
        return purchaseRecord;
    }

    /**
     * 更新购买记录
     */
    public void updatePurchaseRecord(PurchaseRecordInfo purchaseRecord) {
        long start = System.currentTimeMillis();
        if (purchaseRecordDao != null) {
            purchaseRecordDao.update(purchaseRecord);
        }
        long end = System.currentTimeMillis();
        Logging.d(tag, "do update cost : " + (end - start) + " ms ");
    }

    /**
     * 删除购买记录
     */
    public void deletePurchaseRecords(String bookId) {
        long start = System.currentTimeMillis();
        // Nothing is deleted when no user id is available, so records are only ever removed for
        // the current user.
        if (purchaseRecordDao != null && getCurrentUserId() != null) {
            List<PurchaseRecordInfo> deleteList = purchaseRecordDao.queryBuilder()
                    .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId),
                            PurchaseRecordInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
            if (deleteList != null && deleteList.size() > 0) {
                // All matching rows for the book are removed in a single transaction.
                purchaseRecordDao.deleteInTx(deleteList);
            }
        }
        long end = System.currentTimeMillis();
        Logging.d(tag, "do delete cost :" + (end - start) + " ms ");
    }

    public String getCurrentUserId() {
        return ModuleRegistry.getUserModule().getUserId();
    }
}
