package com.iflytek.statssdk.storage.cache.store;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.storage.log.LogStorage;

/** The adapter of a table of named logs, whose data is stored encoded. */
public class NamedStoreAdapter extends SimpleStoreAdapter {

    /**
     * Adds no behaviour to SimpleStoreAdapter.
     */
    public NamedStoreAdapter(LogStorage<LogEntity> table) {
        super(table);
    }
}
