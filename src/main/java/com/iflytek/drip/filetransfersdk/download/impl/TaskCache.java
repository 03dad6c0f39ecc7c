package com.iflytek.drip.filetransfersdk.download.impl;

import com.iflytek.drip.filetransfersdk.cache.core.ClusterQuery;
import com.iflytek.drip.filetransfersdk.cache.core.DataCache;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * filetransfersdk
 * <p>
 * TaskCache
 * <p>
 * 数据库操作类
 */

public abstract class TaskCache<Common_Info extends CommonInfo> extends DataCache {

    protected Class<Common_Info> entityClass;

    /**
     * Reads the type argument from the direct superclass, so only a subclass that names a concrete
     * type (e.g. extends TaskCache<DownloadInfo>) works; a raw or indirect subclass fails with a
     * cast error.
     */
    public TaskCache(){
        // 通过泛型获取XXXX.class,没有继承 实例化失败
        // Subclasses that extend the raw type name their entity class in their own queries.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            this.entityClass = (Class<Common_Info>) ((ParameterizedType) type).getActualTypeArguments()[0];
        }
    }

    /**
     * 通过主键获取单个数据
     *
     * @param key
     * @return
     */
    public Common_Info findByPath(String key) {
        final ClusterQuery query = new ClusterQuery.Builder()
                .where(getKeyColumn() + " = ?", key).build();
        return syncFindFirst(entityClass, query);
    }

    protected abstract String getKeyColumn();

    /**
     * find all task by type.
     *
     * @param type
     * @return
     */
    public List<Common_Info> findByType( int type) {
        final ClusterQuery query = new ClusterQuery.Builder()
                .where("type = ?", String.valueOf(type)).build();

        return syncFind(entityClass, query);
    }

    /**
     * 查询所有
     *
     * @return
     */
    public List<Common_Info> findAll() {
        final ClusterQuery query = new ClusterQuery.Builder()
                .build();
        return syncFind(entityClass, query);
    }

    /**
     * 根据主键,更新此对象到数据库
     *
     * @param info
     * @return
     */
    public int updateByKey(Common_Info info) {
        int ret = syncUpdate(info, getKeyColumn() + " = ?", String.valueOf(info.getUrl()));
        return ret;
    }

    /**
     * 根据主键删除单个数据
     *
     * @param key
     * @return int:删除个数
     */
    public int deleteByKey(String key) {
        return syncDelete(entityClass, getKeyColumn() + " = ?", key);
    }

    /**
     * 清空所有文件信息表
     *
     * @return
     */
    public int deleteAll() {
        return syncDelete(entityClass, (String[]) null);
    }

    /**
     * 将DownloadInfo插入数据库
     *
     * @param info
     * @return true 成功 false 失败
     */
    public boolean save(Common_Info info) {
        return syncSave(info);
    }

}
