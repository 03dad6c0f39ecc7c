/*
 * Persists UploadInfo records through TaskCache, keyed by the specified_path column, which holds
 * the local path of the file being uploaded. The generic CommonInfo overrides cast to UploadInfo
 * and delegate to the path-based helpers. Each lookup builds a ClusterQuery and runs
 * synchronously.
 */
package com.iflytek.drip.filetransfersdk.upload;

import com.iflytek.drip.filetransfersdk.cache.core.ClusterQuery;
import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;
import com.iflytek.drip.filetransfersdk.download.impl.TaskCache;

import java.util.List;

public class UploadInfoCache extends TaskCache {
  public UploadInfoCache() {}

  /**
   * Every key-based lookup, update and delete below builds its where clause from this column name.
   */
  @Override protected String getKeyColumn() {
    return "specified_path";
  }

  /**
   * Throws ClassCastException if given a CommonInfo that is not an UploadInfo.
   */
  @Override public int updateByKey(CommonInfo commonInfo) {
    return updateBySpecifiedPath((UploadInfo) commonInfo);
  }

  @Override public CommonInfo findByPath(String path) {
    return findBySpecifiedPath(path);
  }

  @Override public boolean save(CommonInfo commonInfo) {
    return saveUploadInfo((UploadInfo) commonInfo);
  }

  public UploadInfo findBySpecifiedPath(String SpecifiedPath) {
    ClusterQuery.Builder builder =
        new ClusterQuery.Builder().where(getKeyColumn() + " = ?", SpecifiedPath);
    return syncFindFirst(UploadInfo.class, builder.build());
  }

  @Override public List<UploadInfo> findByType(int type) {
    ClusterQuery.Builder builder =
        new ClusterQuery.Builder().where("type = ?", String.valueOf(type));
    return syncFind(UploadInfo.class, builder.build());
  }

  @Override public List<UploadInfo> findAll() {
    // The query has no where clause, so no filter is applied.
    return syncFind(UploadInfo.class, new ClusterQuery.Builder().build());
  }

  public int updateBySpecifiedPath(UploadInfo uploadInfo) {
    // String.valueOf turns a null path into the text "null", so such an update matches only rows
    // stored under that literal.
    return syncUpdate(uploadInfo, getKeyColumn() + " = ?",
        String.valueOf(uploadInfo.getSpecifiedPath()));
  }

  @Override public int deleteByKey(String key) {
    return syncDelete(UploadInfo.class, getKeyColumn() + " = ?", key);
  }

  @Override public int deleteAll() {
    return syncDelete(UploadInfo.class, (String[]) null);
  }

  public boolean saveUploadInfo(UploadInfo uploadInfo) {
    return syncSave(uploadInfo);
  }
}
