/*
 * Sets up the object cache for download tasks. The constructor builds a configuration naming a
 * database file and schema version 2, takes its disk cache from the DownloadMgrCreator singleton
 * and registers DownloadInfoDao, then hands the finished configuration to init.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.content.Context;

import com.iflytek.drip.filetransfersdk.cache.core.ObjectCacheConfiguration;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;

public class DownloadTaskCache extends ObjectCache {

    private static final String DB_NAME = "donwload_task.db";
    private static final int DB_VERSION = 2;

    public DownloadTaskCache(Context context) {
        ObjectCacheConfiguration cc = new ObjectCacheConfiguration.Builder()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setDiskCache(DownloadMgrCreator.instance().createDownloadDiskCache())
                .registerCache(DownloadInfoDao.class, 0, 0)
                .setDbCacheCount(1)
                .build();
        init(context, cc);
    }

}
