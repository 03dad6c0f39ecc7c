package com.iflytek.statssdk.storage.db;

/** A table of the stats database, given the helper that opens it. */
public interface Table2 {

    /**
     * Tables get their helper through this call rather than through a constructor.
     */
    void setOpenHelper(StatsDbOpenHelper helper);
}
