/*
 * Wraps the generated AudioDownloadRecord DAO from the shared DaoManager session, for listing,
 * looking up, updating and deleting records. The singleton is created lazily and rebuilt whenever
 * its DAO is missing, so a call made before the session exists is retried on the next getInstance.
 */
package com.alnedex.hmreader.app.biz.user.download.localdata;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.bean.AudioDownloadRecordDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.db.DaoManager;

import java.util.List;

public class AudioDownloadRecordStore {

    private static AudioDownloadRecordStore sInstance;

    private AudioDownloadRecordDao recordDao;

    private AudioDownloadRecordStore() {
        DaoSession daoSession = DaoManager.getSession();
        if (daoSession != null) {
            recordDao = daoSession.getAudioDownloadRecordDao();
        }
    }

    public static AudioDownloadRecordStore getInstance() {
        // Recreating the store while recordDao is null lets it pick up the DAO once DaoManager has
        // a session.
        if (sInstance == null || sInstance.recordDao == null) {
            sInstance = new AudioDownloadRecordStore();
        }
        return sInstance;
    }

    /**
     * Returns newest downloads first, ordered by LastDownloadTime descending.
     */
    public List<AudioDownloadRecord> listByVisibility(boolean visibility) {
        return recordDao.queryBuilder().where(AudioDownloadRecordDao.Properties.Visibility.eq(visibility))
                .orderDesc(AudioDownloadRecordDao.Properties.LastDownloadTime)
                .list();
    }

    public List<AudioDownloadRecord> listAll() {
        return recordDao.queryBuilder().list();
    }

    /**
     * Returns null for an empty id or type, a missing DAO, or no match. If several rows share the
     * pair, the first one the query returns is used.
     */
    public AudioDownloadRecord findByOuterId(String outerId, String outerType) {
        AudioDownloadRecord result = null;
        if (!StringUtils.isEmpty(outerId) && !StringUtils.isEmpty(outerType) && recordDao != null) {
            List<AudioDownloadRecord> list = recordDao.queryBuilder()
                    .where(
                            AudioDownloadRecordDao.Properties.OuterId.eq(outerId),
                            AudioDownloadRecordDao.Properties.OuterType.eq(outerType)
                    )
                    .list();
            if (!ListUtils.isEmpty(list)) {
                result = list.get(0);
            }
        }
        return result;
    }

    /**
     * update and delete match rows by the entity's key, so pass an entity loaded from this store,
     * as AudioDownloadRecordCleaner does with findByOuterId.
     */
    public void update(AudioDownloadRecord audioDownloadRecord) {
        recordDao.update(audioDownloadRecord);
    }

    public void delete(AudioDownloadRecord audioDownloadRecord) {
        recordDao.delete(audioDownloadRecord);
    }

    public void deleteAll() {
        recordDao.deleteAll();
    }
}
