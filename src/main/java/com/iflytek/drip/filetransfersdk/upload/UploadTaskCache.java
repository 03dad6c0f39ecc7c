/*
 * Sets up the upload object cache in the constructor: database upload_task.db at version 1, the
 * disk cache from DownloadMgrCreator, and UploadInfoCache registered as its table cache. It then
 * initializes the base ObjectCache with that configuration.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.content.Context;

import com.iflytek.drip.filetransfersdk.cache.core.ObjectCacheConfiguration;
import com.iflytek.drip.filetransfersdk.download.impl.ObjectCache;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;

public class UploadTaskCache extends ObjectCache {
  private final static int dbVersion = 1;
  private final static String dbName = "upload_task.db";

  public UploadTaskCache(Context context) {
    super();
    ObjectCacheConfiguration.Builder builder = new ObjectCacheConfiguration.Builder();
    builder.setDbName(dbName).setDbVersion(dbVersion).setDiskCache(DownloadMgrCreator.instance().createDownloadDiskCache())
        .registerCache(UploadInfoCache.class, 0, 0).setDbCacheCount(1);
    this.init(context, builder.build());
  }
}
