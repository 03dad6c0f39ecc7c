package com.iflytek.statssdk.stats;

/** Told of the bytes each stats request sends and receives. */
public interface TrafficListener {

    /**
     * Gets the request's size in bytes; onStartResponse gets the response's size.
     */
    void onStartRequest(long bytes);

    void onStartResponse(long bytes);
}
