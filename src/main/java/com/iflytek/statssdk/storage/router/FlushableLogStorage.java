package com.iflytek.statssdk.storage.router;

/** A log storage that keeps logs in memory until flushed to the database. */
public interface FlushableLogStorage {

    /**
     * After this call, the logs held in memory are in the database.
     */
    void flush();
}
