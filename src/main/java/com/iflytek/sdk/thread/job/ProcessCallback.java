package com.iflytek.sdk.thread.job;

/** Told when a job starts, is cancelled and finishes with its result. */
public interface ProcessCallback<T> {

    void onStart();

    void onCancel();

    void onResult(T result);
}
