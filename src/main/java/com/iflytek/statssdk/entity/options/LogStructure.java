package com.iflytek.statssdk.entity.options;

/**
 * How logs of one event type are stored: the table kind (1 common logs, 2 counted stats, 5
 * monitor logs) and whether the data is kept as it is given.
 */
public final class LogStructure {

    private final int storageType;
    private final boolean keepLogAsItIs;

    /**
     * Kinds other than 1, 2 and 5 are kept as given, without checking.
     */
    public LogStructure(int storageType, boolean keepLogAsItIs) {
        this.storageType = storageType;
        this.keepLogAsItIs = keepLogAsItIs;
    }

    public int getStorageType() {
        return storageType;
    }

    public boolean isKeepLogAsItIs() {
        return keepLogAsItIs;
    }
}
