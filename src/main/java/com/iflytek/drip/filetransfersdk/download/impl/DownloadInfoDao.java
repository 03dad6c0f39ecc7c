/*
 * Stores and queries DownloadInfo records through the inherited synchronous TaskCache helpers,
 * with the url column as the key for lookups, updates and deletes. The generic CommonInfo
 * overrides cast to DownloadInfo and forward to the typed methods, so passing any other CommonInfo
 * subclass throws ClassCastException.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import com.iflytek.drip.filetransfersdk.cache.core.ClusterQuery;

import java.util.List;

public class DownloadInfoDao extends TaskCache {

    @Override
    public int updateByKey(CommonInfo info) {
        return updateByUrl((DownloadInfo) info);
    }

    @Override
    public CommonInfo findByPath(String key) {
        return findByUrl(key);
    }

    @Override
    protected String getKeyColumn() {
        return DownloadConstants.COLUMN_URL;
    }

    @Override
    public boolean save(CommonInfo info) {
        return saveDownloadInfo((DownloadInfo) info);
    }

    public DownloadInfo findByUrl(String key) {
        // Binds the key as a query argument and returns only the first matching record, so any
        // further rows with the same URL are ignored.
        return syncFindFirst(DownloadInfo.class, new ClusterQuery.Builder()
                .where(getKeyColumn() + " = ?", key).build());
    }

    @Override
    public List<DownloadInfo> findByType(int type) {
        return syncFind(DownloadInfo.class, new ClusterQuery.Builder()
                .where(DownloadConstants.COLUMN_TYPE + " = ?" ,String.valueOf(type)).build());
    }

    @Override
    public List<DownloadInfo> findAll() {
        return syncFind(DownloadInfo.class, new ClusterQuery.Builder().build());
    }

    public int updateByUrl(DownloadInfo info) {
        // String.valueOf turns a null URL into the text "null", so such an update matches only a
        // row whose url is literally "null". A null info throws NullPointerException.
        return syncUpdate(info, getKeyColumn() + " = ?", String.valueOf(info.getUrl()));
    }

    @Override
    public int deleteByKey(String url) {
        return syncDelete(DownloadInfo.class, getKeyColumn() + " = ?", url);
    }

    @Override
    public int deleteAll() {
        // The cast passes a null array for the where arguments, rather than an array holding a
        // single null.
        return syncDelete(DownloadInfo.class, (String[]) null);
    }

    public boolean saveDownloadInfo(DownloadInfo info) {
        return syncSave(info);
    }
}
