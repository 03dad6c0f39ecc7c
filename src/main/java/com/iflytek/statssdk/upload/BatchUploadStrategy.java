package com.iflytek.statssdk.upload;

/** Logs sent in batches outside the statistics schedule. */
public class BatchUploadStrategy extends StatsUploadStrategy {

    /**
     * Its uploads leave payload.recordUploadTime false.
     */
    @Override
    boolean recordUploadTime() {
        return false;
    }
}
