/*
 * Base for APM modules that routes incoming ApmData to per-key DataStorage objects and gathers
 * their results on harvest. setModuleName stores the name and then calls the subclass's onInit,
 * the hook for setup such as addStorage. addData keeps an item only when a storage exists for its
 * key and the running flag is set. harvest asks each storage for its result and collects the
 * non-null ones.
 */
package com.iflytek.mobileapm.agent.basemodule;

import android.text.TextUtils;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.control.TaskQueue;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * <ul>
 * 子类必须覆写如下方法:
 * <li>onInit()</li>
 * </ul>
 * 
 */
public abstract class AbsApmModule implements ApmModule{
    private static final String TAG = "mobileapm_AbsApmModule";
    protected String moduleName;

    /**
     * Written only through updateRunning; while it is false, addData drops every item.
     */
    private boolean running;
    
    /**
     * Keyed by the same string that ApmData.getKey returns.
     */
    private Map<String, DataStorage> storages = new HashMap<String, DataStorage>(1);
    
    @Override
    public final void setModuleName(String moduleName) {
        this.moduleName = moduleName;
        // onInit runs on every call, so setting the name twice initializes twice.
        onInit();
    }

    /**
     * 设置模块名称后调用，子类在此进行初始化
     */
    public abstract void onInit();

    /**
     * 添加DataStorage
     *
     * @param storageKey
     * @param storage
     */
    protected final void addStorage(String storageKey, DataStorage storage) {
        storages.put(storageKey, storage);
    }

    /**
     * 移除DataStorage
     *
     * @param storageKey storage 的key
     */
    protected final void removeStorage(String storageKey) {
        storages.remove(storageKey);
    }

    /**
     * 获取指定storageKey的DataStorage
     * @param storageKey
     * @return
     */
    private DataStorage getStorage(String storageKey) {
        // An empty or null key yields null without touching the map.
        return TextUtils.isEmpty(storageKey) ? null : storages.get(storageKey);
    }

    /**
     * 清理指定storageKey 的 DataStorage
     *
     * @param storageKey storage 的key
     */
    protected final void clearStorage(String storageKey) {
        DataStorage storage = TextUtils.isEmpty(storageKey) ? null : storages.get(storageKey);
        if (storage != null) {
            storage.clear();
        }
    }

    /**
     * Unlike addData, this enqueues straight to TaskQueue without using any storage or checking
     * the running flag.
     */
    private void reportData(ApmData apmData) {
        if (apmData == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "moduleName: " + moduleName + ", apmData is null");
            }
            return;
        }
        TaskQueue.enqueue(apmData);
    }

    /**
     * 添加数据
     * @param apmData ApmData实现类
     */
    @Override
    public final void addData(ApmData apmData) {
        // Data with no key cannot be matched to a storage, so it is dropped without any logging.
        if (apmData == null || TextUtils.isEmpty(apmData.getKey())) {
            return;
        }

        // Items for an unregistered key are dropped even while running, and only debug logging
        // records it.
        DataStorage dataStorage = storages.get(apmData.getKey());
        if (dataStorage == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "moduleName:" + moduleName + ", dataStorage is null");
            }
            return;
        }

        // Items for a known key are also dropped while not running, rather than buffered for
        // later.
        if (running) {
            dataStorage.addData(apmData);
        }
        else {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "moduleName: " + moduleName + " is not running!");
            }
        }

    }

    /**
     * 获取收集到的数据
     */
    @Override
    public final Collection<HarvestResult> harvest() {
        Collection<DataStorage> allstorages = storages.values();
        // Returns null, not an empty collection, when no storage is registered. With storages
        // present it returns a list, which is empty if every storage harvested null.
        Collection<HarvestResult> data = null;
        if (!allstorages.isEmpty()) {
            data = new LinkedList<HarvestResult>();
            for (DataStorage storage : allstorages) {
                HarvestResult harvestData = storage.harvest();
                if (harvestData != null) {
                    data.add(harvestData);
                }
            }
        }
        return data;
    }
 
    public final boolean isRunning() {
        return running;
    }

    /**
     * The only writer of the running flag in this class.
     */
    public void updateRunning(boolean isRunning) {
    	this.running=isRunning;
    	
    }

 
    @Override
    public String toString() {
        return moduleName;
    }

}
