/*
 * Reads and deletes the audio chapter rows stored for each book id through greenDAO, and logs how
 * long each database call takes. Both methods look up the DAO from DaoManager's current session on
 * every call. When the session or the DAO is missing, they log an error and leave the database
 * alone. AudioCatalogRepository uses it to clear old rows once a catalog lives in the file store.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioChapterDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.db.DaoManager;

import java.util.List;

public class AudioChapterStore {
    private static AudioChapterStore instance;

    private AudioChapterStore() {
    }

    /**
     * Creates the single instance lazily, without locking.
     */
    @Deprecated
    public static AudioChapterStore getInstance() {
        if (instance == null) {
            instance = new AudioChapterStore();
        }
        return instance;
    }

    /**
     * Blank ids are ignored. Matching rows are loaded first and then removed together in one
     * transaction by deleteInTx.
     */
    public void deleteByBookId(String bookId) {
        if (StringUtils.isBlank(bookId)) {
            return;
        }

        long start = System.currentTimeMillis();
        DaoSession daoSession = DaoManager.getSession();
        AudioChapterDao dao = null;
        if (daoSession != null) {
            dao = daoSession.getAudioChapterDao();
        }
        if (dao != null) {
            List<AudioChapter> chapters = dao.queryBuilder()
                    .where(AudioChapterDao.Properties.BookId.eq(bookId))
                    .list();
            dao.deleteInTx(chapters);
            long end = System.currentTimeMillis();
            Logging.d("[SQLite]", "[AUDIO_CHAPTER] delete book's audio catalog (bookId:"
                    + bookId + ") cast " + (end - start) + "ms");
        }else{
            Logging.e("wqsun" , "AudioChapterDao is null");
        }
    }

    /**
     * Returns null for a blank id or a missing DAO. Otherwise it returns the rows whose BookId
     * equals the given id, with no ordering requested.
     */
    public List<AudioChapter> queryByBookId(String bookId) {
        if (StringUtils.isBlank(bookId)) {
            return null;
        }

        long start = System.currentTimeMillis();
        DaoSession daoSession = DaoManager.getSession();
        AudioChapterDao dao = null;
        if (daoSession != null) {
            dao = daoSession.getAudioChapterDao();
        }

        List<AudioChapter> chapters = null;
        if (dao != null) {
            chapters = dao.queryBuilder()
                    .where(AudioChapterDao.Properties.BookId.eq(bookId))
                    .list();
            long end = System.currentTimeMillis();
            Logging.d("[SQLite]", "[AUDIO_CHAPTER] query book's audio catalog (bookId:"
                    + bookId + ") cast " + (end - start) + "ms");
        } else {
            Logging.e("wqsun" , "AudioChapterDao is null");
        }
        return chapters;
    }
}
